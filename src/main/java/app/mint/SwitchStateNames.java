/*
 * Maps state id 0 to "ON", 1 to "OFF", and any other value to "NA".
 */
package app.mint;

class SwitchStateNames
{
    public static final String stateName(byte id)
    {
        if (id == 0) {
            return "ON";
        }
        if (id == 1) {
            return "OFF";
        }
        return "NA";
    }

}
