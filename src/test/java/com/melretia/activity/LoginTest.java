package com.melretia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;

public class LoginTest extends ServerTestCase {

    @Test
    public void employeeSignsInAndLandsOnHome() {
        Intent next = signIn("employee@example.com", "secret1");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
