package in.slike.player.v3core.configs;

/** The viewer: subscription (prime users get no ads), section and member id. */
public class UserConfig {
    public boolean prime = false;
    public String section = "";
    private String msid = "";

    public boolean isPrime() {
        return prime;
    }

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }
}
