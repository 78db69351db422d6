package ssodata;

/** The signed-in user a sign-in answers with. */
public class LoginDto {
    public final String userId;

    public LoginDto(String userId) {
        this.userId = userId;
    }
}
