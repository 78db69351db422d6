package ssodata;

/** A sign-in that must be carried over from another account (crosswalk). */
public class CrossWalkDto {
    public final String identifier;

    public CrossWalkDto(String identifier) {
        this.identifier = identifier;
    }
}
