/*
 * A company's name and homepage; the homepage is kept as the plain string that was sent.
 */
package eu.calnevex.foodguard.web.vo.dto.company;

/**
 * A company: a product's producer or an approval's holder.
 */
public class BaseCompanyDTO {

    private String name;
    private String homepage;

    public String getName() {
        return name;
    }

    public String getHomepage() {
        return homepage;
    }
}
