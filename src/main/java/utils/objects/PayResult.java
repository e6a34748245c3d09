/*
 * Parses once, in the constructor. Missing parts, or a null input, stay as empty strings.
 */
package utils.objects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of the Alipay pay call, "resultStatus={...};memo={...};result={...}", split into
 * its parts.
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String raw) {
        if (raw == null) return;
        // A value runs to the first } that is followed by ; or by the end, and may span lines.
        // Example: "resultStatus={A};memo={};result={B}" gives A, an empty memo and B. A repeated
        // key keeps its last value.
        Matcher m = Pattern.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL).matcher(raw);
        while (m.find()) {
            switch (m.group(1)) {
                case "resultStatus":
                    resultStatus = m.group(2);
                    break;
                case "memo":
                    memo = m.group(2);
                    break;
                default:
                    result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Rebuilds the input form from the three parts.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
