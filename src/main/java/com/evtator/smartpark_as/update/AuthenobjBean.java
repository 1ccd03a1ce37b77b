/*
 * Plain user record filled through public fields: identity and contact strings, several integer
 * privilege fields, string arrays for schools, head-teacher classes and school ids, and groupIds
 * kept as a single string.
 */
package com.evtator.smartpark_as.update;

public class AuthenobjBean {
    public int userId;
    public String realName;
    public String userName;
    public String portrait;
    public String ctrlId;
    public String email;
    public String phoneNum;
    public String address;

    public int privilege;
    public int usermanage_privilege;
    public int audit_schoolnotice_privilege;
    public int audit_classinfo_privilege;
    public int timetable_privilege;

    public String portraitUrl;
    public String[] schools;
    public String[] headTeacherClasses;
    public String[] schoolIds;
    public String groupIds;
}
