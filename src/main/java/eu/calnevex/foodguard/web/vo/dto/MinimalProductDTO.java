/*
 * Holds the fields that a product row needs. ProductDTO extends it, so full products can be shown
 * through this type. Here did is a String, unlike the Long did of ApprovalDTO and WarningDTO, and
 * producer is a collection.
 */
package eu.calnevex.foodguard.web.vo.dto;

import eu.calnevex.foodguard.web.vo.dto.company.BaseCompanyDTO;

import java.util.Collection;

/**
 * A product as it is listed: its brand, name, producers and picture.
 */
public class MinimalProductDTO {

    private String did;
    private String brand;
    private String name;
    private Collection<BaseCompanyDTO> producer;
    private PictureDTO productPicture;

    public String getDid() {
        return did;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    public Collection<BaseCompanyDTO> getProducer() {
        return producer;
    }

    public PictureDTO getProductPicture() {
        return productPicture;
    }
}
