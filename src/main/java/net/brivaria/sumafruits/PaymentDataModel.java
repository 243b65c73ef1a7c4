/*
 * Holds one payment record's five values as the strings given, read back through plain getters;
 * nothing here parses amount or created_at or checks presult.
 */
package net.brivaria.sumafruits;

/**
 * One payment attempt as the gateway reports it; presult is "CAPTURED" when paid.
 */
public class PaymentDataModel {
    String trackid, payment_id, presult, amount, created_at;

    public PaymentDataModel(String trackid, String payment_id, String presult, String amount, String created_at) {
        this.trackid = trackid;
        this.payment_id = payment_id;
        this.presult = presult;
        this.amount = amount;
        this.created_at = created_at;
    }

    public String getTrackid() { return trackid; }
    public String getPayment_id() { return payment_id; }
    public String getPresult() { return presult; }
    public String getAmount() { return amount; }
    public String getCreated_at() { return created_at; }
}
