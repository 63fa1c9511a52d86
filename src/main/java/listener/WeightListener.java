/*
 * Receives each new weight reading as text through onWeightChanged.
 */
package listener;

public interface WeightListener {
    void onWeightChanged(String weightValue);
}
