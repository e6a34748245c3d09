/*
 * Holds one day's step record: date text, step count, rank and an update marker, with plain
 * accessors and a toString for logging.
 */
package utils.objects;

public class Pedometer {

    /**
     * Evaluates to the simple class name, "Pedometer".
     */
    public static final String KEY = Pedometer.class.getSimpleName();

    /**
     * Starts as an empty string rather than null, so an instance made with no arguments has a
     * non-null date.
     */
    public String date = "";//日期
    public int steps;//步数
    public int rank;//排名
    public int infoUpadte;//是否更新过

    public Pedometer() {
    }

    public Pedometer(String date, int steps, int rank, int infoUpadte) {
        this.date = date;
        this.steps = steps;
        this.rank = rank;
        this.infoUpadte = infoUpadte;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * The accessor names read infoUpdate while the backing field is infoUpadte; both refer to the
     * same value.
     */
    public int getInfoUpdate() {
        return infoUpadte;
    }

    public void setInfoUpdate(int infoUpadte) {
        this.infoUpadte = infoUpadte;
    }

    @Override
    public String toString() {
        return "Pedometer [date=" + date + ", steps=" + steps + ", rank="
                + rank + ", infoUpadte=" + infoUpadte + "]";
    }

}
