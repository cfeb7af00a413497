/*
 * Persists SDK state in the private "tapselldata" SharedPreferences: token fields, a generated
 * device id, coins, tutorial and current-product flags, and several sku lists. Each list is stored
 * as one space-separated string, and every method that changes a list parses it, edits it and
 * rewrites it in full. "checkpack" holds sku–package pairs, "durationpassed" holds sku–deadline
 * pairs, and "alwaysokids" and "hiddenskus" hold plain skus. getDoneSuggestions and
 * getDoingSuggestions read the three suggestion lists, and removeSkus drops entries from them.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TokenInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TapsellPreferences {
	/**
	 * Created by the first getInstance call and keeps that first context, which getDoneSuggestions
	 * later uses for the package manager.
	 */
	private static TapsellPreferences instance;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private Context context;

	public TapsellPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		this.preferences = context.getSharedPreferences("tapselldata", 0);
		// This single editor is reused for every write, and each setter commits synchronously
		// before returning.
		this.editor = preferences.edit();
		this.context = context;
	}

	public static TapsellPreferences getInstance(Context context) {
		if (instance == null)
			instance = new TapsellPreferences(context);
		return instance;
	}

	public void saveToken(TokenInfo token) {

		editor.putLong("tDiff", token.getTimeDiff());

		editor.putString("validityDate", token.getValidityDate());

		editor.putString("newKey", token.getNewKey());

		editor.commit();
	}

	public TokenInfo getToken() {
		// If no token was saved, the key and validity date come back null and the time difference
		// 0.
		return new TokenInfo(preferences.getString("newKey", null), preferences.getString("validityDate", null), preferences.getLong("tDiff", 0));
	}

	public void setLastMessageTime(long lastMessageTime) {
		editor.putLong("lastmessageget", lastMessageTime);
		editor.commit();
	}

	public void hideSku(String sku) {
		String skus = preferences.getString("hiddenskus", "");
		String[] skusarr = skus.split(" ");
		Set<String> skuSet = new HashSet<String>();

		// "".split(" ") yields one empty element, so the empty stored value is skipped to keep ""
		// out of the set.
		if (!skus.equals("")) {
			for (int i = 0; i < skusarr.length; i++) {
				skuSet.add(skusarr[i]);
			}
		}

		// Appending only unseen skus keeps the list free of duplicates: "a b" plus "b" stays "a
		// b", while plus "c" it becomes "a b c".
		if (!skuSet.contains(sku)) {
			if (!skus.equals("")) {
				skus += " ";
			}
			skus += sku;
			editor.putString("hiddenskus", skus);
			editor.commit();
		}

	}

	private String generateImei() {
		// Only the high 64 bits of a random UUID are used, so the digits after "G" may start with
		// a minus sign.
		long mostSigBits = UUID.randomUUID().getMostSignificantBits();
		return "G" + mostSigBits;
	}

	public String getImei() {
		String res = preferences.getString("imei", "");

		// Generated on the first call and persisted, so later calls return the same id until the
		// preferences are cleared.
		if (res.equals("")) {
			res = generateImei();
			editor.putString("imei", res);
			editor.commit();
		}

		return res;
	}

	public void unhideSku(String sku) {
		String skus = preferences.getString("hiddenskus", "");
		String[] skusarr = skus.split(" ");
		Set<String> skuSet = new HashSet<String>();
		for (int i = 0; i < skusarr.length; i++) {
			skuSet.add(skusarr[i]);
		}

		// The list is rebuilt from a HashSet, so the remaining skus may be reordered, and it is
		// rewritten even when the sku was absent.
		skuSet.remove(sku);

		skus = "";
		for (String s : skuSet) {
			if (!skus.equals("")) {
				skus += " ";
			}

			skus += s;
		}

		editor.putString("hiddenskus", skus);
		editor.commit();

	}

	public long getLastMessageTime() {
		return preferences.getLong("lastmessageget", 0);
	}

	public int getUserTapCoin() {
		return preferences.getInt("usertapcoin", 0);
	}

	public void setUserTapCoin(int coin) {
		editor.putInt("usertapcoin", coin);
		editor.commit();
	}

	public void addPassedDuration(String sku, long duration) {

		String durations = preferences.getString("durationpassed", "");

		if (!durations.equals("")) {
			durations += " ";
		}
		durations += sku;
		durations += " ";

		// Stores an absolute deadline rather than the duration: 60000 ms added at time T is saved
		// as T + 60000. The same sku may be appended twice; getPassedDurations keeps the later
		// pair.
		durations += duration + new Date().getTime();

		editor.putString("durationpassed", durations);
		editor.commit();

	}

	public void addAlwaysOkSku(String sku) {
		String skus = preferences.getString("alwaysokids", "");

		// Unlike hideSku, nothing checks whether the sku is already listed.
		if (!skus.equals("")) {
			skus += " ";
		}

		skus += sku;

		editor.putString("alwaysokids", skus);
		editor.commit();
	}

	/**
	 * Pairs are held in a map keyed by package, so an existing entry for the package keeps its sku
	 * and the new one is ignored. Rebuilding the string from the HashMap can reorder the pairs.
	 */
	public void addCheckPack(String sku, String pack) {
		// Stored tokens alternate sku then package; keying the map by package leaves each package
		// with a single sku.
		String[] ids = preferences.getString("checkpack", "").split(" ");
		Map<String, String> packs = new HashMap<String, String>();
		if (ids.length >= 2) {
			for (int i = 0; i < ids.length; i += 2) {
				packs.put(ids[i + 1], ids[i]);
			}
		}
		String allPacks = "";
		for (Map.Entry<String, String> entry : packs.entrySet()) {
			if (!allPacks.equals("")) {
				allPacks = allPacks + " ";
			}
			allPacks = allPacks + entry.getValue() + " " + entry.getKey();
		}

		// A new pair is appended after the rebuilt ones only when its package is not yet recorded.
		if (!packs.containsKey(pack)) {
			if (!allPacks.equals("")) {
				allPacks = allPacks + " ";
			}
			allPacks = allPacks + sku + " " + pack;
		}

		editor.putString("checkpack", allPacks);
		editor.commit();
	}

	public List<String> getAlwaysOkSkus() {

		List<String> res;

		String[] ids = preferences.getString("alwaysokids", "").split(" ");

		// The length check catches the empty default, whose split would otherwise produce one
		// empty sku.
		if (preferences.getString("alwaysokids", "").length() < 2) {
			res = new ArrayList<String>();
		} else {
			res = new ArrayList<String>();
			for (String s : ids) {
				res.add(s);
			}
		}

		return res;
	}

	public Map<String, String> getCheckPack() {
		Map<String, String> packs = new HashMap<String, String>();
		String[] ids = preferences.getString("checkpack", "").split(" ");
		// Keyed by sku with the package as value, the reverse of addCheckPack's map; the
		// ids.length / 2 bound skips an odd trailing token.
		for (int i = 0; i < ids.length / 2; i++) {
			packs.put(ids[i * 2], ids[i * 2 + 1]);
		}
		return packs;
	}

	public Map<String, String> getPassedDurations() {
		Map<String, String> durations = new HashMap<String, String>();
		String[] datas = preferences.getString("durationpassed", "").split(" ");

		for (int i = 0; i < datas.length / 2; i++) {
			durations.put(datas[i * 2], datas[i * 2 + 1]);
		}
		return durations;

	}

	public Map<String, Object> getDoneSuggestions() {
		Map<String, Object> result = new HashMap<String, Object>();

		Map<String, String> packs = getCheckPack();
		Map<String, String> durations = getPassedDurations();
		List<String> alwaysOkSkus = getAlwaysOkSkus();

		List<String> doneSuggestions = new ArrayList<String>();
		doneSuggestions.addAll(alwaysOkSkus);

		// A check-pack sku counts as done when its paired package is among the installed packages.
		List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);

		List<String> apkSet = new ArrayList<String>();

		for (PackageInfo info : packageList) {
			apkSet.add(info.packageName);
		}

		for (Map.Entry<String, String> skuAndPack : packs.entrySet()) {
			if (apkSet.contains(skuAndPack.getValue())) {
				doneSuggestions.add(skuAndPack.getKey());
			}
		}

		for (Map.Entry<String, String> skuAndDate : durations.entrySet()) {
			// A duration sku counts as done once its stored deadline is earlier than now; a
			// non-numeric value throws NumberFormatException.
			if (Long.parseLong(skuAndDate.getValue()) < new Date().getTime()) {
				doneSuggestions.add(skuAndDate.getKey());
			}
		}

		result.put("doneSuggestions", doneSuggestions);

		return result;

	}

	/**
	 * Every suggestion recorded in the check-pack, duration and always-ok lists, joined by commas,
	 * under "doingSuggestions"; the value is a String, as it goes into a GET query.
	 */
	public Map<String, Object> getDoingSuggestions() {
		// Ids come in check-pack, duration, then always-ok order, so skus a, b and c join to
		// "a,b,c".
		List<String> ids = new ArrayList<String>(getCheckPack().keySet());
		ids.addAll(getPassedDurations().keySet());
		ids.addAll(getAlwaysOkSkus());
		String joined = "";
		for (String id : ids) {
			joined += joined.equals("") ? id : "," + id;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("doingSuggestions", joined);
		return result;
	}

	public boolean isSkuHidden(String sku, Context ctx) {
		String skus = preferences.getString("hiddenskus", "");
		String[] skusarr = skus.split(" ");
		boolean res = false;
		// Compares whole tokens, so "ab" does not count as hidden when only "abc" is stored.
		for (int i = 0; i < skusarr.length; i++) {

			if (skusarr[i].equals(sku)) {
				res = true;
				break;
			}
		}

		return res;
	}

	public void removeSkus(String result) {
		Set<String> removingSet = new HashSet<String>();
		// Accepts a bracketed list such as "[a, b]": the brackets are stripped, and commas with
		// any surrounding spaces split it into a and b.
		result = result.replace("[", "");
		result = result.replace("]", "");

		for (String s : Arrays.asList(result.split("\\s*,\\s*"))) {
			removingSet.add(s);
		}

		Map<String, String> checkPacks = getCheckPack();
		Map<String, String> checkDurations = getPassedDurations();
		List<String> alwaysOkSkus = getAlwaysOkSkus();
		Set<String> alwaysOkSet = new HashSet<String>();
		for (String okSku : alwaysOkSkus) {
			alwaysOkSet.add(okSku);
		}

		// Each sku is removed only from the first list holding it, checked in check-pack,
		// duration, then always-ok order.
		for (String sku : removingSet) {
			if (checkPacks.containsKey(sku)) {
				checkPacks.remove(sku);
			} else {
				if (checkDurations.containsKey(sku)) {
					checkDurations.remove(sku);
				} else if (alwaysOkSet.contains(sku)) {
					alwaysOkSet.remove(sku);
				}
			}
		}

		// save all prefs.

		String durationStr = "";
		// All three lists are rewritten in their stored formats even if nothing was removed, and
		// map and set iteration may reorder entries.
		for (Map.Entry<String, String> dur : checkDurations.entrySet()) {
			if (!durationStr.equals("")) {
				durationStr += " ";
			}

			durationStr += dur.getKey() + " " + dur.getValue();
		}
		editor.putString("durationpassed", durationStr);
		editor.commit();

		String checkpackstr = "";
		for (Map.Entry<String, String> check : checkPacks.entrySet()) {
			if (!checkpackstr.equals("")) {
				checkpackstr += " ";
			}

			checkpackstr += check.getKey() + " " + check.getValue();
		}
		editor.putString("checkpack", checkpackstr);
		editor.commit();

		String skustr = "";
		for (String sk : alwaysOkSet) {
			if (!skustr.equals("")) {
				skustr += " ";
			}
			skustr += sk;
		}
		editor.putString("alwaysokids", skustr);
		editor.commit();
	}

	public void setTutorialFinished() {
		editor.putBoolean("tutorial-finished", true);
		editor.commit();
	}

	public boolean isTutorialFinished() {
		return preferences.getBoolean("tutorial-finished", false);
	}

	public void setCurrentProduct(String sku) {
		editor.putString("current-product", sku);
		editor.commit();
	}

	public String getCurrentProduct() {
		return preferences.getString("current-product", null);
	}

	public void setDeveloperKey(String developerKey) {
		editor.putString("developer-key", developerKey);
		editor.commit();
	}

	public String getDeveloperKey() {
		// Returns "no-key" when no developer key has been saved.
		return preferences.getString("developer-key", "no-key");
	}

	public void setDirect(Boolean isDirect) {
		editor.putBoolean("isDirect", isDirect);
		editor.commit();

	}

	public boolean isDirect() {
		return preferences.getBoolean("isDirect", false);
	}

	public void clearCurrentProduct() {
		editor.remove("current-product");
		editor.commit();
	}

	public boolean hasCurrentProduct() {
		// True from setCurrentProduct until clearCurrentProduct removes the entry.
		return preferences.contains("current-product");
	}
}
