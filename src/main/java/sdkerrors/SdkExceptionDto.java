package sdkerrors;

/** A sign-in failure with its code. */
public class SdkExceptionDto {
    public final int code;

    public SdkExceptionDto(int code) {
        this.code = code;
    }
}
