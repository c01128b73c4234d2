package sa.evlevio.thobiapp.utilities.security.beans;

import sa.evlevio.thobiapp.beans.Customer;

/**
 * Body of POST /requestverification (customer and app hash) and POST /verify (plus the code from the SMS).
 */
public class MobileNumberVerificationCode {

    private Customer customer;
    private int code;
    private String appsHash;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAppsHash() {
        return appsHash;
    }

    public void setAppsHash(String appsHash) {
        this.appsHash = appsHash;
    }
}
