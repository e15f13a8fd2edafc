/*
 * Of a warning, only its numeric did is kept.
 */
package eu.calnevex.foodguard.web.vo.dto;

/**
 * A warning about an approval.
 */
public class WarningDTO {

    private Long did;

    public Long getDid() {
        return did;
    }
}
