/*
 * Maps the nearby-doctors answer to nested getter-only types; each list entry takes the shared
 * doctor fields from Provider and adds a score and a profile.
 */
package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getNearDoctor.do: doctors near the user.
 */
public class DoctorBean {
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
         * The doctors.
         */
        public static class ResultBean {
            /**
             * Null when the answer omits the list.
             */
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One doctor.
             */
            public static class ListBean extends Provider {
                private int score;
                /**
                 * profile is typed Object, so its runtime type depends on whatever fills it; check
                 * it with instanceof before any cast.
                 */
                private Object profile;

                public int getScore() {
                    return score;
                }

                public Object getProfile() {
                    return profile;
                }
            }
        }
    }
}
