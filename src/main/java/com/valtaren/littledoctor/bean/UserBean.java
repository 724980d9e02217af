/*
 * Maps the user-profile answer to nested getter-only types: wrapper, envelope and one result that
 * holds the whole profile, from avatar and health details to contact, identity check and money.
 * The same shape serves both the profile read and the profile save answer. Most values are text
 * even where they look numeric, so screens compare or parse them; only age, an int, and isemail, a
 * boolean, are not text.
 */
package com.valtaren.littledoctor.bean;

/**
 * Answer of getUserInfo.do (the profile) and of savePersonalInfo.do.
 */
public class UserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Envelope: answer code ("200" on success), reason and result.
     */
    public static class DataBean extends Answer {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        /**
         * The profile. sex "0" male / "1" female; idcardstatus "0"-"3"; yue and amount are money.
         */
        public static class ResultBean {
            private String icon;
            private String username;
            private String sex;
            /**
             * age defaults to 0 when absent, which cannot be told from a real age of 0.
             */
            private int age;
            private String birthday;
            private String bloodType;
            private String rhBloodType;
            private String disease;
            private String allergy;
            private String phone;
            /**
             * isemail defaults to false when absent. Its getter is named isIsemail because the
             * JavaBean rule for booleans puts "is" before the field name.
             */
            private boolean isemail;
            private String email;
            private String realname;
            private String idcard;
            private String idcardurl;
            /**
             * idcardstatus is text, so compare it with equals.
             */
            private String idcardstatus;
            /**
             * yue and amount are text, so parse them before arithmetic; an absent value is null
             * and parsing it throws.
             */
            private String yue;
            private String amount;

            public String getIcon() {
                return icon;
            }

            public String getUsername() {
                return username;
            }

            public String getSex() {
                return sex;
            }

            public int getAge() {
                return age;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getBloodType() {
                return bloodType;
            }

            public String getRhBloodType() {
                return rhBloodType;
            }

            public String getDisease() {
                return disease;
            }

            public String getAllergy() {
                return allergy;
            }

            public String getPhone() {
                return phone;
            }

            public boolean isIsemail() {
                return isemail;
            }

            public String getEmail() {
                return email;
            }

            public String getRealname() {
                return realname;
            }

            public String getIdcard() {
                return idcard;
            }

            public String getIdcardurl() {
                return idcardurl;
            }

            public String getIdcardstatus() {
                return idcardstatus;
            }

            public String getYue() {
                return yue;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
