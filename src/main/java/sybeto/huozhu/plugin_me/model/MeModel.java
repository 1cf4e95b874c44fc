/*
 * Carries a person's profile as Gson fills it from the envelope's data; having no setters, its
 * fields are set by name, so each must match a JSON key such as enterprise_name, and any key
 * missing from the answer leaves that field null.
 */
package sybeto.huozhu.plugin_me.model;

import java.io.Serializable;

/**
 * The person info that getPersonInfo answers.
 */
public class MeModel implements Serializable {
    private String name;
    private String mobile;
    private String enterprise_name;
    private String department_name;
    private String job_number;
    private String head_img;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getJob_number() {
        return job_number;
    }

    public String getHead_img() {
        return head_img;
    }
}
