package eu.calnevex.foodguard.web.vo.dto;

/**
 * A product's detail record.
 */
public class ProductDTO extends MinimalProductDTO {
}
