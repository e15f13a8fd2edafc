/*
 * Holds an approval's numeric did, its name, its address as two ready-made lines (zip code with
 * city, street with number) and its holding company, each read through a plain getter.
 */
package eu.calnevex.foodguard.web.vo.dto;

import eu.calnevex.foodguard.web.vo.dto.company.BaseCompanyDTO;

/**
 * An approval of a food business, found by its identity mark.
 */
public class ApprovalDTO {

    private Long did;
    private String name;
    private String zipCodeWithCity;
    private String streetWithNumber;
    private BaseCompanyDTO company;

    public Long getDid() {
        return did;
    }

    public String getName() {
        return name;
    }

    public String getZipCodeWithCity() {
        return zipCodeWithCity;
    }

    public String getStreetWithNumber() {
        return streetWithNumber;
    }

    public BaseCompanyDTO getCompany() {
        return company;
    }
}
