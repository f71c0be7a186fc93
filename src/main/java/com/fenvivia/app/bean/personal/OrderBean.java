/*
 * Describes one order: OrderInfoBean holds the order's own number, state, payment way, amounts and
 * time, while the outer fields hold what was bought plus extras such as refundAmount and
 * notSeenNum. Every value is stored as given by plain getters and setters, so telling the order
 * kinds apart and formatting amounts happen in the callers.
 */
package com.fenvivia.app.bean.personal;

import com.fenvivia.app.bean.course.ClassesBean;
import com.fenvivia.app.bean.shop.AddressBean;
import com.fenvivia.app.bean.shop.CommodityBean;

import java.io.Serializable;

/**
 * Must stay Serializable: the order screens pass it as an Intent extra. A course order
 * has lecture set, a product order goodsSku and userAddress.
 */
public class OrderBean implements Serializable {
    /**
     * order is the only place the state flag and pay type live; the outer object keeps no copy of
     * them.
     */
    private OrderInfoBean order;
    /**
     * lecture is set for course orders and goodsSku with userAddress for product orders, so the
     * other kind's fields stay null and every reader must check for null before use.
     */
    private ClassesBean lecture;
    private String subjectName;
    /**
     * teaherImage is its own string; nothing here derives it from lecture.
     */
    private String teaherImage;
    private CommodityBean goodsSku;
    private AddressBean userAddress;
    /**
     * refundAmount is a double that reads 0.0 until set, so an unset value and a zero refund look
     * the same.
     */
    private double refundAmount;
    /**
     * notSeenNum is a String, not a number, so a caller wanting a count must parse it and handle
     * null.
     */
    private String notSeenNum;

    public OrderInfoBean getOrder() {
        return order;
    }

    public void setOrder(OrderInfoBean order) {
        this.order = order;
    }

    public ClassesBean getLecture() {
        return lecture;
    }

    public void setLecture(ClassesBean lecture) {
        this.lecture = lecture;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTeaherImage() {
        return teaherImage;
    }

    public void setTeaherImage(String teaherImage) {
        this.teaherImage = teaherImage;
    }

    public CommodityBean getGoodsSku() {
        return goodsSku;
    }

    public void setGoodsSku(CommodityBean goodsSku) {
        this.goodsSku = goodsSku;
    }

    public AddressBean getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(AddressBean userAddress) {
        this.userAddress = userAddress;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getNotSeenNum() {
        return notSeenNum;
    }

    public void setNotSeenNum(String notSeenNum) {
        this.notSeenNum = notSeenNum;
    }

    /**
     * flag: 0 unpaid, 1 paid, 2 cancelled, 3 refunded. payType: 0 app currency, 1 Alipay,
     * 2 WeChat.
     */
    public static class OrderInfoBean implements Serializable {
        /**
         * id and orderNo are both strings stored independently; nothing here keeps them in step.
         */
        private String id;
        private String orderNo;
        /**
         * flag and payType use the codes listed above; any other int is stored as is without
         * complaint.
         */
        private int flag;
        private int payType;
        /**
         * amount, totalAmount and preAmount are three separate doubles; no sum or difference
         * between them is checked or computed here, so changing one leaves the others as they
         * were.
         */
        private double amount;
        private double totalAmount;
        private double preAmount;
        /**
         * createTime is kept as an unparsed string, and number is a String separate from orderNo.
         */
        private String createTime;
        private String number;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getPreAmount() {
            return preAmount;
        }

        public void setPreAmount(double preAmount) {
            this.preAmount = preAmount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
