/*
 * Mutable holder set field by field. flag, canEdit and action are independent, so setting one
 * never changes another.
 */
package utils.objects;

/**
 * One member of a watch's family list. flag: 0 me, 1 the binder, 2 me and the binder, 3 invited,
 * 4 another member or white-list entry. action (edits of the white list): 1 delete, 2 add.
 */
public class MemberBean {
    private String account;
    private String relation;
    private int flag;
    private boolean canEdit;
    /**
     * 0 until set, which matches neither edit code.
     */
    private int action;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
