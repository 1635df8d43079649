package prirazo.paytmpaisa.spintowin;

/* A redeem request as it is stored in the database */
public class RedeemRecord {
    public String number;
    public String details;
    public String summary;

    // the database needs a no-argument constructor to read a record back
    public RedeemRecord() {
    }

    public RedeemRecord(String number, String details, String summary) {
        this.number = number;
        this.details = details;
        this.summary = summary;
    }
}
