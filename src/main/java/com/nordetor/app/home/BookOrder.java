/*
 * Plain record of one past purchase, filled from the order-history reply and shown in the order
 * list.
 */
package com.nordetor.app.home;

public final class BookOrder {
    public String title;
    public int bookId;
    public String orderNo;
    public String createTime;
    public String amount;
    public String payType;
    public String status;
    public String remark;
}
