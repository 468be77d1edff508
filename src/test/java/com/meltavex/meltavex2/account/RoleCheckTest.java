/*
 * Runs the role-check worker three times against the stub: with no stored user it must fail, with
 * a logged-in user it must succeed and replace a stale stored authority with the stub's grants,
 * and with the server URL pointed at a dead local port it must fail while the rights already
 * stored stay in force.
 */
package com.meltavex.meltavex2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.ListenableWorker;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYFeatureType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily role check replaces the stored rights with those the stub grants the user. */
@RunWith(RobolectricTestRunner.class)
public class RoleCheckTest {

    @Test
    public void roleCheckReplacesTheStoredAuthoritiesWithTheStubsAndFailsWithoutUserOrServer() throws Exception {
        // Called only for its effect, so the first failure is seen with the stub in place and no
        // user stored.
        AppTestSupport.server();
        assertEquals(ListenableWorker.Result.failure(), AppTestSupport.runRoleCheck());

        AppTestSupport.storeLoggedInUser("premium@school.example", "premium1234", "1003");
        BYAuthority stale = new BYAuthority();
        // This authority is not among the stub's grants for this user, so its absence afterwards
        // shows the stored set is replaced, not merged.
        stale.setName(BYFeatureType.NO_IN_APP_PURCHASES.name());
        MeltaVex2.dataManager().getUserDAO().saveAuthority(stale);

        assertEquals(ListenableWorker.Result.success(), AppTestSupport.runRoleCheck());
        List<String> names = new ArrayList<>();
        for (BYAuthority authority : MeltaVex2.dataManager().getUserDAO().loadUser().getAuthorities()) {
            names.add(authority.getName());
        }
        // Sorted because the order the DAO returns authorities in is not part of what is checked.
        Collections.sort(names);
        assertEquals(Arrays.asList("CREATE_VOCAB_CARDS", "DICTIONARY", "FEATURE_AD_FREE", "FEATURE_AD_FREE_MOBILE",
                "VOC_LIST"), names);
        assertTrue(BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE));
        assertFalse(BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES));

        // commit writes synchronously, so the worker run on the next line already reads the new
        // URL.
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, 0).edit()
                .putString("SERVER_URL", "http://127.0.0.1:1/REST").commit();
        assertEquals(ListenableWorker.Result.failure(), AppTestSupport.runRoleCheck());
        // A failed check leaves the rights from the last successful one untouched.
        assertTrue(BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE));
    }
}
