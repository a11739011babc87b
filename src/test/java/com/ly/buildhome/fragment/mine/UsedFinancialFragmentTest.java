package com.ly.buildhome.fragment.mine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UsedFinancialFragmentTest {

    @Test
    public void equalInstalmentOfOneMillionAt4point9Over30Years() {
        double payment = UsedFinancialFragment.equalInstalmentPayment(1000000, 4.9, 360);
        assertEquals(5307.27, payment, 0.005);
        assertEquals(910616.19, payment * 360 - 1000000, 0.5);
        assertEquals(2500, UsedFinancialFragment.equalInstalmentPayment(300000, 0, 120), 1e-9);
    }

    @Test
    public void equalPrincipalOfOneMillionAt4point9Over30Years() {
        assertEquals(6861.11, UsedFinancialFragment.equalPrincipalPayment(1000000, 4.9, 360, 1), 0.005);
        assertEquals(6849.77, UsedFinancialFragment.equalPrincipalPayment(1000000, 4.9, 360, 2), 0.005);
        assertEquals(2789.12, UsedFinancialFragment.equalPrincipalPayment(1000000, 4.9, 360, 360), 0.005);
        assertEquals(737041.67, UsedFinancialFragment.equalPrincipalInterest(1000000, 4.9, 360), 0.005);
    }
}
