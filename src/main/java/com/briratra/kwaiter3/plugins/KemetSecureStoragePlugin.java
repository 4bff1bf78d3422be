/*
 * Keeps string values encrypted at rest. set encrypts each value with an AES-GCM key held in the
 * Android Keystore and stores the Base64 result in a private SharedPreferences file, and get
 * reverses the process. encrypt and decrypt share one payload layout: a 4-byte IV length, then the
 * IV, then the ciphertext with its tag. Both obtain the key through secretKey, which creates it on
 * first use. Entries and key live apart, so clear empties the preferences but leaves the key in
 * the Keystore.
 */
package com.briratra.kwaiter3.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

@CapacitorPlugin(name = "KemetSecureStorage")
public class KemetSecureStoragePlugin extends Plugin {

	private static final String STORE_NAME = "k_waiter_3_secure";
	/**
	 * Every entry is encrypted under the one key at this alias, so pointing at a different alias
	 * would leave existing entries undecryptable.
	 */
	private static final String KEY_ALIAS = "k_waiter_3_secure_storage_v1";
	private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

	@PluginMethod
	public void set(PluginCall call) {
		String key = requiredKey(call);
		String value = call.getString("value", null);
		if (key == null) return;
		if (value == null) {
			call.reject("value is required");
			return;
		}
		try {
			// apply queues the preferences write asynchronously, so the call may resolve before
			// the value reaches disk.
			preferences().edit().putString(key, encrypt(value)).apply();
			call.resolve();
		} catch (Exception exception) {
			call.reject("Secure storage write failed", exception);
		}
	}

	@PluginMethod
	public void get(PluginCall call) {
		String key = requiredKey(call);
		if (key == null) return;
		try {
			String stored = preferences().getString(key, null);
			JSObject response = new JSObject();
			// A missing key resolves with value null; decryption runs only for an entry that
			// exists.
			response.put("value", stored == null ? null : decrypt(stored));
			call.resolve(response);
		} catch (Exception exception) {
			// An entry that fails to decode or decrypt is removed before the call is rejected, so
			// the next get for that key resolves with null instead of failing again.
			preferences().edit().remove(key).apply();
			call.reject("Secure storage read failed", exception);
		}
	}

	@PluginMethod
	public void remove(PluginCall call) {
		String key = requiredKey(call);
		if (key == null) return;
		preferences().edit().remove(key).apply();
		call.resolve();
	}

	@PluginMethod
	public void clear(PluginCall call) {
		// Removes every stored entry; the Keystore key is untouched, so later calls to set reuse
		// it.
		preferences().edit().clear().apply();
		call.resolve();
	}

	private SharedPreferences preferences() {
		return getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	private String requiredKey(PluginCall call) {
		String key = call.getString("key", null);
		// Keys must be 1 to 180 characters long.
		if (key == null || key.isEmpty() || key.length() > 180) {
			call.reject("valid key is required");
			return null;
		}
		return key;
	}

	private String encrypt(String value) throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// No IV is passed in, because the key requires randomized encryption; the cipher generates
		// a fresh IV, which getIV reads back after doFinal.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey());
		byte[] ciphertext = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		byte[] iv = cipher.getIV();
		// Example: with a 12-byte IV and a 3-byte UTF-8 value, the 16-byte GCM tag makes the
		// ciphertext 19 bytes. The payload is then 4 + 12 + 19 = 35 bytes, which encodes to 48
		// Base64 characters.
		ByteBuffer payload = ByteBuffer.allocate(4 + iv.length + ciphertext.length);
		payload.putInt(iv.length).put(iv).put(ciphertext);
		return Base64.encodeToString(payload.array(), Base64.NO_WRAP);
	}

	private String decrypt(String value) throws GeneralSecurityException, IOException {
		ByteBuffer payload = ByteBuffer.wrap(Base64.decode(value, Base64.NO_WRAP));
		int ivLength = payload.getInt();
		// Accepts an IV length of 12 to 16 bytes and requires at least one byte after the IV. A
		// payload shorter than four bytes already fails in getInt with BufferUnderflowException,
		// and malformed Base64 fails in decode; get catches all of these.
		if (ivLength < 12 || ivLength > 16 || payload.remaining() <= ivLength) {
			throw new IllegalArgumentException("Invalid encrypted value");
		}
		byte[] iv = new byte[ivLength];
		payload.get(iv);
		byte[] ciphertext = new byte[payload.remaining()];
		payload.get(ciphertext);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// doFinal checks the 128-bit tag and throws when the ciphertext or IV does not match what
		// this key produced.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, iv));
		return new String(cipher.doFinal(ciphertext), StandardCharsets.UTF_8);
	}

	private SecretKey secretKey() throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
		// load(null) must run before the Android Keystore can be queried; the key is fetched again
		// on every call rather than cached.
		keyStore.load(null);
		if (keyStore.containsAlias(KEY_ALIAS)) {
			KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
			return entry.getSecretKey();
		}

		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
		// The key may only encrypt and decrypt with GCM and no padding. Randomized encryption
		// stops callers from supplying their own IV when encrypting.
		KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
				KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
		)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.setRandomizedEncryptionRequired(true)
				.build();
		generator.init(spec);
		return generator.generateKey();
	}
}
