/*
 * Plain holder of three system details, each set by TandbergCommands.getSystemDetails from the
 * text of an XPath over the endpoint's status. A node missing from the status gives an empty
 * string, not null.
 */
package vc.bjn.catalyst.data.message.result;

/**
 * System details read from an endpoint's status.
 */
public class CallState {

    private String productId;
    private String softwareVersion;
    private String softwareReleaseDate;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSoftwareReleaseDate() {
        return softwareReleaseDate;
    }

    public void setSoftwareReleaseDate(String softwareReleaseDate) {
        this.softwareReleaseDate = softwareReleaseDate;
    }
}
