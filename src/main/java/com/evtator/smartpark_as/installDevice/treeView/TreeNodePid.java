/*
 * Marks a field and is kept at runtime so reflection can find it; declares no members.
 */
package com.evtator.smartpark_as.installDevice.treeView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodePid {

}
