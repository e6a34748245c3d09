/*
 * Immutable pair of a place name and its district, set once through the constructor and only read
 * afterwards.
 */
package utils.objects;

/**
 * One input tip of the address search: the place name and its district.
 */
public class PositonInfo {
    private String name;
    private String district;

    public PositonInfo(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }
}
