// Stand-in for the PayResult helper of Alipay's demo (not served by any registry): parses resultStatus={..};result={..};memo={..}.
package pay;

import android.text.TextUtils;

public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        for (String part : rawResult.split("\\};")) {
            int eq = part.indexOf("={");
            if (eq < 0) continue;
            String value = part.substring(eq + 2);
            if (value.endsWith("}")) value = value.substring(0, value.length() - 1);
            String key = part.substring(0, eq).trim();
            // Alipay's demo class also keeps memo, read through getMemo; this stub drops it.
            if (key.equals("resultStatus")) resultStatus = value;
            else if (key.equals("result")) result = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
