/*
 * Mutable holder for one order line: product id, count, name, type and sale price, all boxed, so
 * any of them may be null. An instance is built empty with the field defaults shown here, from all
 * five values, or as a copy of another instance. After that, getters and setters read and replace
 * single fields.
 */
package app.zalrebex.xml;

public class OrderDetail {
        private Long proId = 1L;// 商品编号
        private Long proCount = -1L;// 商品数量
        private String proName = "";// 商品名称
        private Long proType=1L;//商品类型
        private  Long salePrice=1L;//商品售价

        public OrderDetail(){};

        public OrderDetail(Long proId, Long proCount, String proName,Long proType,Long salePrice) {
            this.proId = proId;
            this.proCount = proCount;
            this.proName = proName;
            this.proType = proType;
            this.salePrice=salePrice;
        }

        /**
         * Copies the five references. Long and String are immutable, so the copy and the source
         * cannot change each other's values through these fields.
         */
        public OrderDetail(OrderDetail orderDetail) {
            this.proId = orderDetail.proId;
            this.proCount = orderDetail.proCount;
            this.proName = orderDetail.proName;
            this.proType = orderDetail.proType;
            this.salePrice=orderDetail.salePrice;
        }

        /**
         * Returns this same instance, not a copy, so changes made through the result reach the
         * caller's object.
         */
        public OrderDetail getOrderDetail() {
            return this;
        }

        public Long getProId() {
            return proId;
        }

        public void setProId(Long proId) {
            this.proId = proId;
        }

        public Long getProCount() {
            return proCount;
        }

        public void setProCount(Long proCount) {
            this.proCount = proCount;
        }

        public String getProName() {
            return proName;
        }

        public void setProName(String proName) {
            this.proName = proName;
        }

        public Long getProType() {
            return proType;
        }

        public void setProType(Long proType){

            this.proType = proType;
        }

        public Long getSalePrice() {
            return salePrice;
        }

        public void setSalePrice(Long salePrice) {
            this.salePrice = salePrice;
        }

}
