// Build step: signs the update package that the local server offers (APK signature scheme v2)
// with the key in a keystore. Run by the pom: java -cp apksig.jar tools/SignApk.java
// <keystore> <password> <alias> <in.apk> <out.apk>
import com.android.apksig.ApkSigner;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class SignApk {
	public static void main(String[] args) throws Exception {
		char[] password = args[1].toCharArray();
		KeyStore store = KeyStore.getInstance(new File(args[0]), password);
		ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("release",
				(PrivateKey) store.getKey(args[2], password),
				Collections.singletonList((X509Certificate) store.getCertificate(args[2]))).build();
		new ApkSigner.Builder(Collections.singletonList(signer)).setV1SigningEnabled(false)
				.setV2SigningEnabled(true).setV3SigningEnabled(false)
				.setInputApk(new File(args[3])).setOutputApk(new File(args[4])).build().sign();
	}
}
