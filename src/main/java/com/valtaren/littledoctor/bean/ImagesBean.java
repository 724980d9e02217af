package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getImages.do: the home banner images.
 */
public class ImagesBean {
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
         * The images.
         */
        public static class ResultBean {
            private List<ImgsBean> imgs;

            public List<ImgsBean> getImgs() {
                return imgs;
            }

            /**
             * One image.
             */
            public static class ImgsBean {
                private String imgurl;

                public String getImgurl() {
                    return imgurl;
                }
            }
        }
    }
}
