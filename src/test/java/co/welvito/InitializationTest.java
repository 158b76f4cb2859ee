package co.welvito;

import static org.junit.Assert.assertEquals;

import co.welvito.init.WelviTo;

import org.junit.Test;

public class InitializationTest extends SdkTestBase {

    @Test
    public void startGetsSettingsAndTellsTheListener() throws Exception {
        start("{\"status\":\"ok\",\"interstitial\":{\"providers\":[{\"id\":\"1\",\"name\":\"RTB\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{\"options\":\"a=1\"}}]}}",
                WelviTo.MASK_INTERSTITIAL);
        assertEquals(WelviTo.MASK_INTERSTITIAL, initSuccess);
        assertEquals(1, service.received("/settings").size());
    }
}
