package com.cn.melnorix.bean;

import com.cn.melnorix.entity.Menu;

import java.util.List;

/**
 * 部门信息
 */
public class DepartmenInfo {
    /**
     * data is null when the response had no data object. Check it before reading any field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String departmentName;
        private String departmentMechanism;
        private String address;
        /**
         * The element type that TelAdapter lists. Each contact gives one row with name and phone.
         */
        private List<ContactBean> contact;
        /**
         * The same Menu type that ServiceAdapter lists. A click there passes on its openWay, href,
         * name and id.
         */
        private List<Menu> childsMenu;
        private String departmentOffice;
        private String departmentLaborDivision;

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public String getDepartmentMechanism() {
            return departmentMechanism;
        }

        public void setDepartmentMechanism(String departmentMechanism) {
            this.departmentMechanism = departmentMechanism;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<ContactBean> getContact() {
            return contact;
        }

        public void setContact(List<ContactBean> contact) {
            this.contact = contact;
        }

        public List<Menu> getChildsMenu() {
            return childsMenu;
        }

        public void setChildsMenu(List<Menu> childsMenu) {
            this.childsMenu = childsMenu;
        }

        public String getDepartmentOffice() {
            return departmentOffice;
        }

        public void setDepartmentOffice(String departmentOffice) {
            this.departmentOffice = departmentOffice;
        }

        public String getDepartmentLaborDivision() {
            return departmentLaborDivision;
        }

        public void setDepartmentLaborDivision(String departmentLaborDivision) {
            this.departmentLaborDivision = departmentLaborDivision;
        }
    }

    /** 联系电话 */
    public static class ContactBean {
        /**
         * Shown unchanged. TelAdapter hands phone to its click listener.
         */
        private String name;
        private String phone;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
