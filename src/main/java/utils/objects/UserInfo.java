/*
 * Plain mutable holder for the account's own fields. They are filled by setters and read back
 * either one at a time or as one array for the account rows.
 */
package utils.objects;

/**
 * The account's own data: phone number, nickname, email, gender and the receipt of the head image.
 */
public class UserInfo {
    /**
     * All five start null.
     */
    private String phone, name, eMail, gender, headImgFile;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeadImgFile() {
        return headImgFile;
    }

    public void setHeadImgFile(String headImgFile) {
        this.headImgFile = headImgFile;
    }

    /** The values of the account rows, in the order of R.array.acc_and_sec. */
    public String[] getStringArray() {
        // Builds a new five-slot array on each call. Unset fields appear as null, and the last
        // slot is always the empty string.
        return new String[]{name, gender, eMail, phone, ""};
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order, with null shown as text.
        return "UserInfo{phone=" + phone + ", name=" + name + ", eMail=" + eMail + ", gender=" + gender
                + ", headImgFile=" + headImgFile + "}";
    }
}
