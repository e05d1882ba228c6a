/*
 * Robolectric tests of the store-service binding path. BinderFactory creates a ServiceBinder whose
 * bindAsync binds to IapService, and the outcome reaches a BindingListener. Recorder logs each
 * listener call by name, in order, and keeps the service and session from onConnected. register
 * makes the package manager resolve IapService's action and routes the bind to a chosen binder, so
 * each test picks what answers: the real service, a bare Binder that never replies, or nothing.
 * install creates a package with a given uid and certificate for the SignatureChecker test.
 */
package com.valralio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.valralio.crypto.HybridCrypto;
import com.valralio.ipc.iap.IapService;
import com.valralio.ipc.remote.IRequestService;
import com.valralio.security.CallerValidator;
import com.valralio.security.PackageSignatures;
import com.valralio.security.SignatureChecker;
import com.valralio.service.binder.BinderFactory;
import com.valralio.service.binder.BindingListener;
import com.valralio.service.error.ServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
    /**
     * Registered again in each test, since Robolectric resets the package manager between tests.
     */
    private static final ComponentName IAP = new ComponentName(IapService.PACKAGE, IapService.class.getName());

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder listener = new Recorder();

    private static class Recorder implements BindingListener {
        final List<String> calls = new ArrayList<>();
        IRequestService service;
        HybridCrypto session;

        public void onConnected(IRequestService service, HybridCrypto session) {
            calls.add("onConnected");
            this.service = service;
            this.session = session;
        }

        public void onDisconnected() {
            calls.add("onDisconnected");
        }

        public void onTryBindTimeout() {
            calls.add("onTryBindTimeout");
        }

        public void onNotAllowed() {
            calls.add("onNotAllowed");
        }

        public void onPermissionRequired() {
            calls.add("onPermissionRequired");
        }
    }

    private void register(IBinder binder) {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(IAP);
        shadowOf(app.getPackageManager()).addIntentFilterForService(IAP, new IntentFilter(IapService.ACTION));
        Intent intent = new Intent().setComponent(IAP).setAction(IapService.ACTION);
        // Robolectric hands this binder to a bindService call only when its intent matches this
        // one, component and action both.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, IAP, binder);
    }

    @Test
    public void bindThroughFactoryIsRefusedForAHostWithoutTheStoreSignature() throws Exception {
        // onBind(null) gives the real IapService binder, so the refusal comes from the service's
        // own check.
        register(Robolectric.setupService(IapService.class).onBind(null));
        // In process, the host's calling uid is this app's: sign it with a certificate of its own.
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        self.signatures = new Signature[] {new Signature("3082016a30820113a003020102")};
        shadowOf(app.getPackageManager()).installPackage(self);

        BinderFactory.newInstance(false, app, "client", null).bindAsync(listener);
        // The bind result is delivered through the main looper, so nothing is recorded until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric reports the unbind that follows the refusal as a disconnect.
        assertEquals(List.of("onNotAllowed", "onDisconnected"), listener.calls);
        // Exactly one connection was unbound, so the binder released the service after the
        // refusal.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    private void install(String packageName, int uid, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Makes a lookup of the uid return this package, which ties the uid to the certificate
        // above.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
    }

    @Test
    public void callerCheckFollowsThePackagesThatStandUnderTheUidNow() {
        install("store.trusted", 10077, "3082016a30820113a003020102");
        // The checker gets the trusted package's key hash once and is then asked only about uids.
        SignatureChecker checker = new SignatureChecker(app, PackageSignatures.getKeyHash(app, "store.trusted"));
        assertTrue(checker.isValid(10077));

        // The trusted package is uninstalled and another app gets its uid.
        shadowOf(app.getPackageManager()).removePackage("store.trusted");
        // Same uid, different certificate: the second check must look at the uid's current
        // packages, not at the result of the first call.
        install("other.app", 10077, "3082016a30820113a003020199");
        assertFalse(checker.isValid(10077));
        // A uid with no package is refused, not a crash.
        assertFalse(checker.isValid(10099));
    }

    @Test(expected = ServiceException.class)
    public void bindWithoutStoreServiceThrows() throws Exception {
        // Nothing is registered, so bindAsync throws at once instead of reporting through the
        // listener.
        BinderFactory.newInstance(false, app, "client", null).bindAsync(listener);
    }

    @Test
    public void handshakeBehindTheCheckConnectsAndBothSidesShareTheSession() throws Exception {
        IapService host = Robolectric.setupService(IapService.class);
        register(host.onBind(null));
        ServiceBinder binder = BinderFactory.newInstance(false, app, "client", null);
        // Replaces the validator by reflection with one that accepts every uid; otherwise the
        // app's own signature would be refused, as in the first test.
        Field validator = binder.getClass().getDeclaredField("validator");
        validator.setAccessible(true);
        validator.set(binder, (CallerValidator) uid -> true);

        binder.bindAsync(listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onConnected"), listener.calls);
        assertNotNull(listener.service);
        // The host's session under the name client that was given to newInstance.
        HybridCrypto hostSession = host.getSession("client");
        // A message encrypted on either side decrypts on the other, so both sides hold the same
        // session key.
        assertEquals("buy item 7", hostSession.decrypt(listener.session.encrypt("buy item 7")));
        assertEquals("paid", listener.session.decrypt(hostSession.encrypt("paid")));
        // Text that is not a valid message decrypts to null rather than throwing.
        assertNull(listener.session.decrypt("not a message"));
    }

    @Test
    public void hostThatNeverAnswersEndsInTimeout() throws Exception {
        // A bare Binder accepts the bind but never answers the handshake.
        register(new Binder());

        BinderFactory.newInstance(false, app, "client", null).bindAsync(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs no delayed tasks, so the timeout has not fired yet.
        assertTrue(listener.calls.isEmpty());
        // Advancing the looper clock by 10 seconds runs the pending timeout, which falls within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of("onTryBindTimeout"), listener.calls);
    }
}
