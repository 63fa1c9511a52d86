/*
 * Turns a result code into its name: 0, 1 and 2 give SUCCESS, FAIL and CANCEL, and any other value
 * gives "NA".
 */
package app.mint;

class ResultNames
{
    public static final String resultName(byte result)
    {
        if (result == 0) {
            return "SUCCESS";
        }
        if (result == 1) {
            return "FAIL";
        }
        if (result == 2) {
            return "CANCEL";
        }
        return "NA";
    }

}
