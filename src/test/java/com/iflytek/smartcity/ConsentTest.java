package com.iflytek.smartcity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.iflytek.smartcity.activity.WelcomeActivity;
import com.iflytek.smartcity.customView.PrivacyAgreementDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConsentTest extends AppTestBase {
    private static final String POLICIES = "{\"data\":[{\"id\":3,\"isFunModify\":0,\"name\":\"用户服务协议\",\"url\":\"https://portal.example/a\"},"
            + "{\"id\":5,\"isFunModify\":1,\"name\":\"隐私政策\",\"url\":\"https://portal.example/b\"}]}";

    @Test
    public void firstLaunchShowsTheBackendsPolicies() {
        answer("/app-h5/app/api/conformance/policyList", POLICIES);
        start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        waitFor(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Activity dialog = next();
        assertTrue(dialog instanceof PrivacyAgreementDialog);
        String text = ((TextView) dialog.findViewById(R.id.privacy_agreement_content)).getText().toString();
        assertTrue(text, text.contains("《隐私政策》"));
    }
}
