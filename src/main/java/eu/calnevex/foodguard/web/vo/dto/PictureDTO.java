/*
 * Carries only the did that names the picture.
 */
package eu.calnevex.foodguard.web.vo.dto;

/**
 * A product's picture, served by its did.
 */
public class PictureDTO {

    private String did;

    public String getDid() {
        return did;
    }
}
