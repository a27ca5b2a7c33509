/*
 * Carries a single transaction password string through a getter and a setter, with no checks.
 */
package in.bririlix.ray.ray_mobile.model;

public class TransactionPasswordParam {

    /**
     * This field is null until the setter runs.
     */
    private String transaction_password;

    public String getTransaction_password() {
        return transaction_password;
    }

    public void setTransaction_password(String transaction_password) {
        this.transaction_password = transaction_password;
    }
}
