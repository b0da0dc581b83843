/*
 * Holds a money amount as a BigDecimal rounded HALF_UP to two decimals. Every factory and every
 * arithmetic result goes through the private constructor, so each instance ends at scale 2.
 * Comparisons use compareTo, so the scale of the input never affects equality.
 */
package com.selnetra.core.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Money implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_SCALE = 2; // 固定两位小数
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP; // 四舍五入

    private final BigDecimal m_Amount; // 原始 BigDecimal 字段

    // 私有构造：外部必须通过 of() 创建，统一按两位小数舍入
    private Money(BigDecimal amount) {
        // Rounding here rather than in callers keeps the scale-2 rule: 2.345 becomes 2.35 and
        // 2.344 becomes 2.34. A null amount throws NullPointerException.
        this.m_Amount = amount.setScale(DEFAULT_SCALE, ROUNDING_MODE);
    }

    /* ====================== 静态工厂方法 ====================== */
    public static Money of(String amount) {
        // Throws NumberFormatException for text that BigDecimal cannot parse.
        return new Money(new BigDecimal(amount));
    }

    public static Money of(double amount) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 stays 0.1 instead
        // of its full binary expansion before rounding.
        return new Money(BigDecimal.valueOf(amount));
    }

    public static Money of(BigDecimal amount) {
        return new Money(amount);
    }

    public static Money zero() {
        return new Money(BigDecimal.ZERO);
    }

    /* ====================== 基础运算（自动保留两位小数） ====================== */
    public Money add(Money other) {
        // A null other throws NullPointerException when its field is read.
        return new Money(m_Amount.add(other.m_Amount));
    }

    public Money subtract(Money other) {
        return new Money(m_Amount.subtract(other.m_Amount));
    }

    public Money multiply(double multiplier) {
        // Only the product is rounded to two decimals: multiply(0.125) on 10.00 gives 1.25.
        return new Money(m_Amount.multiply(BigDecimal.valueOf(multiplier)));
    }

    public Money divide(double divisor) {
        BigDecimal divisorM = BigDecimal.valueOf(divisor);
        // Only the quotient is rounded to two decimals; the divisor keeps its full precision.
        return new Money(m_Amount.divide(divisorM, DEFAULT_SCALE, ROUNDING_MODE));
    }

    private boolean isEqualTo(Money other) {
        // compareTo ignores scale, unlike BigDecimal.equals.
        return m_Amount.compareTo(other.m_Amount) == 0;
    }

    public static boolean isEqual(Money one, Money other) {
        // Two nulls are equal through the identity check; exactly one null gives false.
        if (one == other) return true;
        if (one == null || other == null) return false;
        return one.isEqualTo(other);
    }

    public boolean isGreaterThan(Money other) {
        return m_Amount.compareTo(other.m_Amount) > 0;
    }

    @Override
    public String toString() {
        return m_Amount.toString(); // 两位小数的金额字符串
    }

    /**
     * 获取精确金额（BigDecimal 形式，保留两位小数，已按 HALF_UP 舍入）
     */
    public BigDecimal amount() {
        return m_Amount;
    }

    /**
     * 转换为 double（金额已按两位小数舍入）
     */
    public double toDouble() {
        // The double may not hold the two-decimal value exactly: 0.10 becomes the nearest binary
        // value.
        return m_Amount.doubleValue();
    }

    /**
     * 空安全辅助：将 Money 转换为零（如果为 null）
     */
    public static Money zeroIfNull(Money money) {
        return money == null ? zero() : money;
    }

}
