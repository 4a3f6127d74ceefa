/*
 * Carries a user's profile, account and location values as a Serializable object. Every String
 * getter returns "" in place of a value that StringUtils.isEmpty flags, so callers can read text
 * fields without null checks. The int, long and double fields come back exactly as stored, and are
 * 0 when never set. Setters store their argument unchanged, so the raw fields and the serialized
 * form can still hold null.
 */
package nornezo.app.android.bean;

import java.io.Serializable;

import nornezo.app.android.util.StringUtils;

public class UserInfoBean implements Serializable {
    /**
     * Normalization happens only on read, so code inside this class that touches the fields
     * directly sees null where the getters would show "".
     */
    private String id;
    private String name;
    private String mobile;
    private String password;
    private int isexpert;
    private String nickname;
    private String image;
    private String address;
    private String birthday;
    private String sex;
    private String sign;
    private String code;
    /**
     * The int fields default to 0, so a value that was never set reads the same as an explicit 0.
     */
    private int state;
    private int point;
    /**
     * Both timestamps are plain longs with no conversion or unit check here, unlike logintime,
     * which is kept as a String.
     */
    private long createtime;
    private long updatetime;
    private String type;
    /**
     * The coordinates are Strings, so numeric use needs parsing by the caller, and an unset
     * coordinate reads as "", which Double.parseDouble rejects with NumberFormatException.
     */
    private String coordinate_x;
    private String coordinate_y;
    /**
     * money is a double and is passed through without rounding, so sums of amounts can carry
     * binary fraction error.
     */
    private double money;
    private String logintime;
    private String system;
    private String version;
    private String card_image;
    private String source;

    public String getId() {
        // For example, with id never set, or after setId(null), getId() returns "" rather than
        // null; any non-empty value is returned as stored.
        return StringUtils.isEmpty(id) ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        // Returns the raw int with no default applied, unlike the String getters.
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getMobile() {
        return StringUtils.isEmpty(mobile) ? "" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return StringUtils.isEmpty(password) ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return StringUtils.isEmpty(nickname) ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImage() {
        return StringUtils.isEmpty(image) ? "" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return StringUtils.isEmpty(address) ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return StringUtils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return StringUtils.isEmpty(type) ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return StringUtils.isEmpty(code) ? "" : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBirthday() {
        return StringUtils.isEmpty(birthday) ? "" : birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return StringUtils.isEmpty(sex) ? "" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCoordinate_x() {
        return StringUtils.isEmpty(coordinate_x) ? "" : coordinate_x;
    }

    public void setCoordinate_x(String coordinate_x) {
        this.coordinate_x = coordinate_x;
    }

    public String getCoordinate_y() {
        return StringUtils.isEmpty(coordinate_y) ? "" : coordinate_y;
    }

    public void setCoordinate_y(String coordinate_y) {
        this.coordinate_y = coordinate_y;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getLogintime() {
        return StringUtils.isEmpty(logintime) ? "" : logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getSystem() {
        return StringUtils.isEmpty(system) ? "" : system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getVersion() {
        return StringUtils.isEmpty(version) ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIsexpert() {
        return isexpert;
    }

    public void setIsexpert(int isexpert) {
        this.isexpert = isexpert;
    }

    public String getSign() {
        return StringUtils.isEmpty(sign) ? "" : sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCard_image() {
        return StringUtils.isEmpty(card_image) ? "" : card_image;
    }

    public void setCard_image(String card_image) {
        this.card_image = card_image;
    }

    public String getSource() {
        return StringUtils.isEmpty(source) ? "" : source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
