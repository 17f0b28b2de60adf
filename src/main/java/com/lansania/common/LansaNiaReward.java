/*
 * An immutable label and amount, made only through success since the constructor is private;
 * neither value is checked, so a null label or a negative amount is kept as given.
 */
package com.lansania.common;

public class LansaNiaReward {

    private final String mLabel;
    private final int mAmount;

    private LansaNiaReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(label, amount);
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAmount() {
        return mAmount;
    }
}
