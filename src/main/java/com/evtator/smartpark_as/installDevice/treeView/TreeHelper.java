/*
 * Builds a flat, depth-first ordered list of tree Nodes from GroupInfo records for a list adapter,
 * and filters it to the rows now shown. getSortedNodes converts each record to a Node and links
 * parents and children by matching id against pid. It then walks each node whose isRoot holds,
 * setting the expand flag down to a given level. filterVisibleNode keeps roots and nodes whose
 * isParentExpand holds and refreshes their icons. The static isDefaultExpand flag is shared by
 * every call and decides whether those levels open or close.
 */
package com.evtator.smartpark_as.installDevice.treeView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造ListView节点数据
 *
 */

public class TreeHelper {

    //默认节点展开
    public static Boolean isDefaultExpand = true;

    /**
     * 传入的DataList数据进行处理
     * 再返回一个list到adapter
     *
     * @param data
     * @param defaultExpandLevel 默认展开层级
     * @return 排序后的节点列表
     * @throws IllegalArgumentException 非法参数异常
     * @throws IllegalAccessException 非法访问异常
     */
    public static List<Node> getSortedNodes(List<GroupInfo> data,
                                              int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        List<Node> result = new ArrayList<Node>();
        List<Node> nodes = convetData2Node(data);
        // 获得根节点
        List<Node> rootNodes = getRootNodes(nodes);
        for (Node node : rootNodes) {
            // Roots start at level 1. With defaultExpandLevel 2, roots and their children get the
            // expand flag from isDefaultExpand while deeper nodes keep their own value; with 0, no
            // node is touched.
            addNode(result, node, defaultExpandLevel, 1);
        }
        return result;
    }

    /**
     * 过滤出所有可见的Node
     *
     * @param nodes
     * @return 可见菜单
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // 如果为跟节点，或者上层目录为展开状态
            if (node.isRoot() || node.isParentExpand()) {
                // The icon is set again here because the expand state may have changed since
                // conversion.
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 将用户数据datalist转化为treeview中的node
     * @param data
     * @return 树节点
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private static List<Node> convetData2Node(List<GroupInfo> data) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        for(GroupInfo info : data){
            Node node = new Node();
            node.setId(info.getId());
            node.setpId(info.getPid());
            node.setName(info.getName());
            node.setMyType(info.getType());
            node.setUseStatus(info.getUseStatus());
            nodes.add(node);
        }

        int position = 0;

        // Each node is compared once with every later node and linked in whichever direction
        // matches, so input order does not matter. A child at index 0 with pid 5 and a parent at
        // index 1 with id 5 are linked by the else branch.
        while (position < nodes.size()) {
            Node result = nodes.get(position);
            position++;
            for (int idy = position; idy < nodes.size(); idy++) {
                Node node = nodes.get(idy);
                if (node.getpId() == result.getId()) {
                    result.getChildren().add(node);
                    node.setParent(result);
                }else if(node.getId() == result.getpId()){
                    node.getChildren().add(result);
                    result.setParent(node);
                }
            }
        }

        // Icons are set only after all links exist, since they depend on child counts.
        for (Node n : nodes) {
            setNodeIcon(n);
        }
        return nodes;
    }

    /**
     * 得到根节点列表
     *
     * @param nodes
     * @return List<Node>
     */
    private static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> root = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot())
                root.add(node);
        }
        return root;
    }

    /**
     * 把一个节点及其所有子结点都放入到nodes当中
     *
     * @param nodes
     * @param node
     * @param defaultExpandLevel
     * @param currentLevel
     */
    private static void addNode(List<Node> nodes, Node node,
                                int defaultExpandLevel, int currentLevel) {

        nodes.add(node);
        if (defaultExpandLevel >= currentLevel) {
            if (isDefaultExpand) {
                node.setExpand(true);
            } else
                node.setExpand(false);
        }
        // 如果这个节点是叶子节点，返回
        if (node.isLeaf())
            return;
        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(nodes, node.getChildren().get(i), defaultExpandLevel,
                    currentLevel + 1);
        }
    }

    /**
     * 根据展开状态设置节点图标，叶节点无图标
     *
     * @param node
     */
    private static void setNodeIcon(Node node) {

        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(R.drawable.tree_ex);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(R.drawable.tree_ec);
        } else
            node.setIcon(-1);
    }
}
