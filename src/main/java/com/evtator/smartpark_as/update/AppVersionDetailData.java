/*
 * Holds one entry of the datas array of an update response, with a getter and setter per field.
 * The constructor reads every field from a JSON object, using the hyphenated keys file-type,
 * update-type and file-mode. toJsonObject writes back the same key set, so its output is valid
 * input to the constructor.
 */
package com.evtator.smartpark_as.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionDetailData {
    private String desc;
    public void setDesc(String desc){
        this.desc = desc;
    }
    public String getDesc(){
        return desc;
    }

    private String filetype;
    public void setFiletype(String filetype){
        this.filetype = filetype;
    }
    public String getFiletype(){
        return filetype;
    }


    /**
     * id and updatetype are read and written here but are not copied into AppVersionDetailBean by
     * the parser.
     */
    private int id;
    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return id;
    }

    private String md5;
    public void setMd5(String md5){
        this.md5 = md5;
    }
    public String getMd5(){
        return md5;
    }

    private String name;
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }

    private String path;
    public void setPath(String path){
        this.path = path;
    }
    public String getPath(){
        return path;
    }

    private String size;
    public void setSize(String size){
        this.size = size;
    }
    public String getSize(){
        return size;
    }

    private int updatetype;
    public void setUpdatetype(int updatetype){
        this.updatetype = updatetype;
    }
    public int getUpdatetype(){
        return updatetype;
    }

    private String version;


    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return version;
    }

    private String fileMode;
    public String getFileMode() {
        return fileMode;
    }
    public void setFileMode(String fileMode) {
        this.fileMode = fileMode;
    }

    private String meshSlots;
    public String getMeshSlots() {
        return meshSlots;
    }
    public void setMeshSlots(String meshSlots) {
        this.meshSlots = meshSlots;
    }


    /**
     * A null object leaves every field at its default: null for strings and 0 for ints. A missing
     * key instead gives an empty string or 0 through optString and optInt.
     */
    public AppVersionDetailData(JSONObject object){
        if (object == null)
            return;
        desc = object.optString("desc");
        filetype = object.optString("file-type");
        id = object.optInt("id");
        md5 = object.optString("md5");
        name = object.optString("name");
        path = object.optString("path");
        size = object.optString("size");
        updatetype = object.optInt("update-type");
        version = object.optString("version");
        fileMode = object.optString("file-mode");
        meshSlots = object.optString("meshSlots");
    }

    /**
     * A null string field produces no key, because JSONObject.put with a null value removes the
     * mapping. Reparsing such output therefore gives an empty string rather than null.
     */
    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("desc",desc);
            jsonObject.put("file-type",filetype);
            jsonObject.put("id",id);
            jsonObject.put("md5",md5);
            jsonObject.put("name",name);
            jsonObject.put("path",path);
            jsonObject.put("size",size);
            jsonObject.put("update-type",updatetype);
            jsonObject.put("version",version);
            jsonObject.put("file-mode",fileMode);
            jsonObject.put("meshSlots",meshSlots);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return jsonObject;
    }
}
