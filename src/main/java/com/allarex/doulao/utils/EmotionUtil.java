/*
 * Converts chat text between three emoticon notations and their drawables: bracketed words like
 * [哈哈], slash faces like /微笑, and {hex} emoji tokens. A static block fills the shared lookup maps
 * once, when the class loads. parseEmoji rewrites raw emoji characters as {hex} tokens.
 * getEmotionalHTML then swaps each known token for an img tag holding a drawable id, while
 * formatImage attaches ImageSpans for slash and emoji tokens. convertEmojiToNormalImage goes the
 * other way, turning {hex} tokens back into characters.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.allarex.doulao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换util
 */
public class EmotionUtil {

	/**
	 * Type codes passed to loadEntry: 1 also fills the slash-face map, 2 the emoji map, 0 only the
	 * combined map.
	 */
	private static final int DEFAULT_FACE_TYPE = 1;
	private static final int EMOJI_TYPE = 2;
	private static final int OTHER_TYPE = 0;

	/**
	 * Compiled lazily by getEmotionPattern, then reused by every later caller.
	 */
	private static Pattern emotionPattern;
	
	/**
	 * Every loaded token mapped to its drawable id, whatever its type; the LinkedHashMap instance
	 * keeps load order.
	 */
	public static final HashMap<String, Integer> emotionToDrawableMap = new LinkedHashMap<String, Integer>();

	/**
	 * Slash faces only, read by formatImage and getDefaultEmotionslist; defaultFaceList holds the
	 * same keys in the same order.
	 */
	public static final HashMap<String, Integer> defaultFaceMap = new LinkedHashMap<String, Integer>();

	/**
	 * Brace tokens only, e.g. {1f604} maps to R.drawable.emoji_1f604; mirrored in order by
	 * emojiFaceList.
	 */
	public static final HashMap<String, Integer> emojiFaceMap = new LinkedHashMap<String, Integer>();
	
	/**
	 * Keyed by a list of code points so parseEmoji can look up one or two adjacent code points;
	 * List equality compares elements, so a freshly built list finds the entry.
	 */
	public static final HashMap<List<Integer>, String> emojiConvertMap = new HashMap<List<Integer>, String>();

	/**
	 * Loaded as a bracket entry, so getEmotionalHTML turns it into an img tag while formatImage
	 * leaves it as text.
	 */
	public static final String TOP_TOPIC = "[TOP_TOPIC]";
	
	public static final List<String> defaultFaceList = new ArrayList<String>() ;
	
	public static final List<String> emojiFaceList = new ArrayList<String>() ;
	
	/**
	 * Builds a new list on each call, in load order, so a caller may change it without touching
	 * defaultFaceMap.
	 */
	public static List<String> getDefaultEmotionslist(){
		return new ArrayList<String>(defaultFaceMap.keySet());
	}
	
	/**
	 * Hex names fed to initEmojiConvertMap; each has five characters, so every entry takes the
	 * single-code-point branch there. The array is declared above the static block because static
	 * initialisers run in text order and the block reads it.
	 */
	private static String[] emojis = new String[] { 
		"1f604", "1f603", "1f60a", "1f609", "1f60d", "1f618", "1f61c", "1f61d", "1f633",
		"1f601", "1f614", "1f612", "1f61e", "1f623", "1f622", "1f602", "1f62d", "1f62a", 
		"1f630", "1f605", "1f613", "1f62b", "1f631", "1f620", "1f621", "1f624", "1f616",
		"1f606", "1f60b", "1f637", "1f60e", "1f632", "1f47f", "1f607", "1f60f", "1f466", 
		"1f467", "1f468", "1f474", "1f47c", "1f478", "1f638", "1f63b", "1f63d", "1f63c", 
		"1f640", "1f63f", "1f480", "1f47d", "1f4a9", "1f525", "1f31f", "1f4a2", "1f4a4", 
		"1f4a8", "1f440", "1f444", "1f44d", "1f44e", "1f44c", "1f44a", "1f450", "1f446", 
		"1f447", "1f449", "1f448", "1f64c", "1f64f", "1f44f", "1f4aa", "1f6b6", "1f3c3", 
		"1f483", "1f46b", "1f46c", "1f46d", "1f48f", "1f46f", "1f645", "1f64b", "1f486", 
		"1f451", "1f49b", "1f499", "1f49c", "1f49a", "1f494", "1f496", "1f498",	
		};
	
	static {
		// 初始化emoji转换map
		initEmojiConvertMap();
		// 默认表情转换map
		loadEntry("[呵呵]", R.drawable.smile, OTHER_TYPE);
		
		loadEntry("[嘻嘻]", R.drawable.tooth, OTHER_TYPE);
		loadEntry("[哈哈]", R.drawable.laugh, OTHER_TYPE);

		loadEntry("[爱你]", R.drawable.love, OTHER_TYPE);
		loadEntry("[晕]", R.drawable.dizzy, OTHER_TYPE);

		loadEntry("[泪]", R.drawable.sad, OTHER_TYPE);
		loadEntry("[馋嘴]", R.drawable.cz_org, OTHER_TYPE);
		loadEntry("[抓狂]", R.drawable.crazy, OTHER_TYPE);

		loadEntry("[哼]", R.drawable.hate, OTHER_TYPE);
		loadEntry("[可爱]", R.drawable.tz_org, OTHER_TYPE);
		loadEntry("[怒]", R.drawable.angry, OTHER_TYPE);

		loadEntry("[汗]", R.drawable.sweat, OTHER_TYPE);
		loadEntry("[困]", R.drawable.sleepy, OTHER_TYPE);
		loadEntry("[害羞]", R.drawable.shame_org, OTHER_TYPE);
		loadEntry("[睡觉]", R.drawable.sleep_org, OTHER_TYPE);
		loadEntry("[钱]", R.drawable.money_org, OTHER_TYPE);
		loadEntry("[偷笑]", R.drawable.hei_org, OTHER_TYPE);
		loadEntry("[酷]", R.drawable.cool_org, OTHER_TYPE);
		loadEntry("[衰]", R.drawable.cry, OTHER_TYPE);
		loadEntry("[吃惊]", R.drawable.cj_org, OTHER_TYPE);
		loadEntry("[闭嘴]", R.drawable.bz_org, OTHER_TYPE);
		loadEntry("[鄙视]", R.drawable.bs2_org, OTHER_TYPE);
		loadEntry("[挖鼻屎]", R.drawable.kbs_org, OTHER_TYPE);
		loadEntry("[花心]", R.drawable.hs_org, OTHER_TYPE);
		loadEntry("[鼓掌]", R.drawable.gz_org, OTHER_TYPE);
		loadEntry("[失望]", R.drawable.sw_org, OTHER_TYPE);
		loadEntry("[思考]", R.drawable.sk_org, OTHER_TYPE);
		loadEntry("[生病]", R.drawable.sb_org, OTHER_TYPE);
		loadEntry("[亲亲]", R.drawable.qq_org, OTHER_TYPE);
		loadEntry("[怒骂]", R.drawable.nm_org, OTHER_TYPE);
		loadEntry("[太开心]", R.drawable.mb_org, OTHER_TYPE);
		loadEntry("[懒得理你]", R.drawable.ldln_org, OTHER_TYPE);
		loadEntry("[右哼哼]", R.drawable.yhh_org, OTHER_TYPE);
		loadEntry("[左哼哼]", R.drawable.zhh_org, OTHER_TYPE);
		loadEntry("[嘘]", R.drawable.x_org, OTHER_TYPE);
		loadEntry("[委屈]", R.drawable.wq_org, OTHER_TYPE);
		loadEntry("[吐]", R.drawable.t_org, OTHER_TYPE);
		loadEntry("[可怜]", R.drawable.kl_org, OTHER_TYPE);
		loadEntry("[打哈气]", R.drawable.k_org, OTHER_TYPE);
		loadEntry("[顶]", R.drawable.d_org, OTHER_TYPE);
		loadEntry("[疑问]", R.drawable.yw_org, OTHER_TYPE);
		loadEntry("[做鬼脸]", R.drawable.zgl_org, OTHER_TYPE);
		loadEntry("[握手]", R.drawable.ws_org, OTHER_TYPE);
		loadEntry("[耶]", R.drawable.ye_org, OTHER_TYPE);		
		loadEntry("[good]", R.drawable.good_org, OTHER_TYPE);
		loadEntry("[弱]", R.drawable.sad_org, OTHER_TYPE);
		loadEntry("[不要]", R.drawable.no_org, OTHER_TYPE);
		loadEntry("[ok]", R.drawable.ok_org, OTHER_TYPE);
		loadEntry("[赞]", R.drawable.z2_org, OTHER_TYPE);
		loadEntry("[来]", R.drawable.come_org, OTHER_TYPE);
		loadEntry("[蛋糕]", R.drawable.cake, OTHER_TYPE);
		loadEntry("[心]", R.drawable.heart, OTHER_TYPE);
		loadEntry("[伤心]", R.drawable.unheart, OTHER_TYPE);
		loadEntry("[钟]", R.drawable.clock_org, OTHER_TYPE);
		loadEntry("[猪头]", R.drawable.pig, OTHER_TYPE);
		loadEntry("[咖啡]", R.drawable.cafe_org, OTHER_TYPE);
		loadEntry("[话筒]", R.drawable.m_org, OTHER_TYPE);
		loadEntry("[月亮]", R.drawable.moon, OTHER_TYPE);
		loadEntry("[太阳]", R.drawable.sun, OTHER_TYPE);
		loadEntry("[干杯]", R.drawable.cheer, OTHER_TYPE);	
		
		loadEntry(TOP_TOPIC, R.drawable.top_topic, OTHER_TYPE);
		
		// Slash faces may share a word with a bracket entry, as /闭嘴 and [闭嘴] do, but the keys
		// differ, so both are kept.
		loadEntry("/惊讶", R.drawable.e0, DEFAULT_FACE_TYPE);
		loadEntry("/撇嘴", R.drawable.e1, DEFAULT_FACE_TYPE);
		loadEntry("/色", R.drawable.e2, DEFAULT_FACE_TYPE);
		loadEntry("/发呆", R.drawable.e3, DEFAULT_FACE_TYPE);
		loadEntry("/得意", R.drawable.e4, DEFAULT_FACE_TYPE);
		loadEntry("/流泪", R.drawable.e5, DEFAULT_FACE_TYPE);
		loadEntry("/害羞", R.drawable.e6, DEFAULT_FACE_TYPE);
		loadEntry("/闭嘴", R.drawable.e7, DEFAULT_FACE_TYPE);
		loadEntry("/睡", R.drawable.e8, DEFAULT_FACE_TYPE);
		loadEntry("/大哭", R.drawable.e9, DEFAULT_FACE_TYPE);
		loadEntry("/尴尬", R.drawable.e10, DEFAULT_FACE_TYPE);
		loadEntry("/发怒", R.drawable.e11, DEFAULT_FACE_TYPE);
		loadEntry("/调皮", R.drawable.e12, DEFAULT_FACE_TYPE);
		loadEntry("/呲牙", R.drawable.e13, DEFAULT_FACE_TYPE);
		loadEntry("/微笑", R.drawable.e14, DEFAULT_FACE_TYPE);
		loadEntry("/难过", R.drawable.e15, DEFAULT_FACE_TYPE);
		loadEntry("/酷", R.drawable.e16, DEFAULT_FACE_TYPE);
		loadEntry("/非典", R.drawable.e17, DEFAULT_FACE_TYPE);
		loadEntry("/抓狂", R.drawable.e18, DEFAULT_FACE_TYPE);
		loadEntry("/吐", R.drawable.e19, DEFAULT_FACE_TYPE);
		loadEntry("/偷笑", R.drawable.e20, DEFAULT_FACE_TYPE);
		loadEntry("/可爱", R.drawable.e21, DEFAULT_FACE_TYPE);
		loadEntry("/白眼", R.drawable.e22, DEFAULT_FACE_TYPE);
		loadEntry("/傲慢", R.drawable.e23, DEFAULT_FACE_TYPE);
		loadEntry("/饥饿", R.drawable.e24, DEFAULT_FACE_TYPE);
		loadEntry("/困", R.drawable.e25, DEFAULT_FACE_TYPE);
		loadEntry("/惊恐", R.drawable.e26, DEFAULT_FACE_TYPE);
		loadEntry("/流汗", R.drawable.e27, DEFAULT_FACE_TYPE);
		loadEntry("/憨笑", R.drawable.e28, DEFAULT_FACE_TYPE);
		loadEntry("/大兵", R.drawable.e29, DEFAULT_FACE_TYPE);
		loadEntry("/奋斗", R.drawable.e30, DEFAULT_FACE_TYPE);
		loadEntry("/咒骂", R.drawable.e31, DEFAULT_FACE_TYPE);
		loadEntry("/疑问", R.drawable.e32, DEFAULT_FACE_TYPE);
		loadEntry("/嘘", R.drawable.e33, DEFAULT_FACE_TYPE);
		loadEntry("/晕", R.drawable.e34, DEFAULT_FACE_TYPE);
		loadEntry("/折磨", R.drawable.e35, DEFAULT_FACE_TYPE);
		loadEntry("/衰", R.drawable.e36, DEFAULT_FACE_TYPE);
		loadEntry("/骷髅", R.drawable.e37, DEFAULT_FACE_TYPE);
		loadEntry("/敲打", R.drawable.e38, DEFAULT_FACE_TYPE);
		loadEntry("/再见", R.drawable.e39, DEFAULT_FACE_TYPE);
		loadEntry("/闪人", R.drawable.e40, DEFAULT_FACE_TYPE);
		loadEntry("/发抖", R.drawable.e41, DEFAULT_FACE_TYPE);
		loadEntry("/跳跳", R.drawable.e42, DEFAULT_FACE_TYPE);
		loadEntry("/爱情", R.drawable.e43, DEFAULT_FACE_TYPE);
		loadEntry("/找", R.drawable.e44, DEFAULT_FACE_TYPE);
		loadEntry("/美眉", R.drawable.e45, DEFAULT_FACE_TYPE);
		loadEntry("/猪头", R.drawable.e46, DEFAULT_FACE_TYPE);
		loadEntry("/拥抱", R.drawable.e49, DEFAULT_FACE_TYPE);
		loadEntry("/爱心", R.drawable.e66, DEFAULT_FACE_TYPE);
		
		// Brace keys reuse the hex names of the emojis array, which is how tokens produced by
		// parseEmoji find their drawable.
		loadEntry("{1f604}", R.drawable.emoji_1f604, EMOJI_TYPE);
		loadEntry("{1f603}", R.drawable.emoji_1f603, EMOJI_TYPE);
		loadEntry("{1f60a}", R.drawable.emoji_1f60a, EMOJI_TYPE);
		loadEntry("{1f609}", R.drawable.emoji_1f609, EMOJI_TYPE);
		loadEntry("{1f60d}", R.drawable.emoji_1f60d, EMOJI_TYPE);
		loadEntry("{1f618}", R.drawable.emoji_1f618, EMOJI_TYPE);
		loadEntry("{1f61c}", R.drawable.emoji_1f61c, EMOJI_TYPE);
		loadEntry("{1f61d}", R.drawable.emoji_1f61d, EMOJI_TYPE);
		loadEntry("{1f633}", R.drawable.emoji_1f633, EMOJI_TYPE);
		loadEntry("{1f601}", R.drawable.emoji_1f601, EMOJI_TYPE);
		loadEntry("{1f614}", R.drawable.emoji_1f614, EMOJI_TYPE);
		loadEntry("{1f612}", R.drawable.emoji_1f612, EMOJI_TYPE);
		loadEntry("{1f61e}", R.drawable.emoji_1f61e, EMOJI_TYPE);
		loadEntry("{1f623}", R.drawable.emoji_1f623, EMOJI_TYPE);
		loadEntry("{1f622}", R.drawable.emoji_1f622, EMOJI_TYPE);
		loadEntry("{1f602}", R.drawable.emoji_1f602, EMOJI_TYPE);
		loadEntry("{1f62d}", R.drawable.emoji_1f62d, EMOJI_TYPE);
		loadEntry("{1f62a}", R.drawable.emoji_1f62a, EMOJI_TYPE);
		loadEntry("{1f630}", R.drawable.emoji_1f630, EMOJI_TYPE);
		loadEntry("{1f605}", R.drawable.emoji_1f605, EMOJI_TYPE);
		loadEntry("{1f613}", R.drawable.emoji_1f613, EMOJI_TYPE);
		loadEntry("{1f62b}", R.drawable.emoji_1f62b, EMOJI_TYPE);
		loadEntry("{1f631}", R.drawable.emoji_1f631, EMOJI_TYPE);
		loadEntry("{1f620}", R.drawable.emoji_1f620, EMOJI_TYPE);
		loadEntry("{1f621}", R.drawable.emoji_1f621, EMOJI_TYPE);
		loadEntry("{1f624}", R.drawable.emoji_1f624, EMOJI_TYPE);
		loadEntry("{1f616}", R.drawable.emoji_1f616, EMOJI_TYPE);
		loadEntry("{1f606}", R.drawable.emoji_1f606, EMOJI_TYPE);
		loadEntry("{1f60b}", R.drawable.emoji_1f60b, EMOJI_TYPE);
		loadEntry("{1f637}", R.drawable.emoji_1f637, EMOJI_TYPE);
		loadEntry("{1f60e}", R.drawable.emoji_1f60e, EMOJI_TYPE);
		loadEntry("{1f632}", R.drawable.emoji_1f632, EMOJI_TYPE);
		loadEntry("{1f47f}", R.drawable.emoji_1f47f, EMOJI_TYPE);
		loadEntry("{1f607}", R.drawable.emoji_1f607, EMOJI_TYPE);
		loadEntry("{1f60f}", R.drawable.emoji_1f60f, EMOJI_TYPE);
		loadEntry("{1f466}", R.drawable.emoji_1f466, EMOJI_TYPE);
		loadEntry("{1f467}", R.drawable.emoji_1f467, EMOJI_TYPE);
		loadEntry("{1f468}", R.drawable.emoji_1f468, EMOJI_TYPE);
		loadEntry("{1f474}", R.drawable.emoji_1f474, EMOJI_TYPE);
		loadEntry("{1f47c}", R.drawable.emoji_1f47c, EMOJI_TYPE);
		loadEntry("{1f478}", R.drawable.emoji_1f478, EMOJI_TYPE);
		loadEntry("{1f638}", R.drawable.emoji_1f638, EMOJI_TYPE);
		loadEntry("{1f63b}", R.drawable.emoji_1f63b, EMOJI_TYPE);
		loadEntry("{1f63d}", R.drawable.emoji_1f63d, EMOJI_TYPE);
		loadEntry("{1f63c}", R.drawable.emoji_1f63c, EMOJI_TYPE);
		loadEntry("{1f640}", R.drawable.emoji_1f640, EMOJI_TYPE);
		loadEntry("{1f63f}", R.drawable.emoji_1f63f, EMOJI_TYPE);
		loadEntry("{1f480}", R.drawable.emoji_1f480, EMOJI_TYPE);
		loadEntry("{1f47d}", R.drawable.emoji_1f47d, EMOJI_TYPE);
		loadEntry("{1f4a9}", R.drawable.emoji_1f4a9, EMOJI_TYPE);
		loadEntry("{1f525}", R.drawable.emoji_1f525, EMOJI_TYPE);
		loadEntry("{1f31f}", R.drawable.emoji_1f31f, EMOJI_TYPE);
		loadEntry("{1f4a2}", R.drawable.emoji_1f4a2, EMOJI_TYPE);
		loadEntry("{1f4a4}", R.drawable.emoji_1f4a4, EMOJI_TYPE);
		loadEntry("{1f4a8}", R.drawable.emoji_1f4a8, EMOJI_TYPE);
		loadEntry("{1f440}", R.drawable.emoji_1f440, EMOJI_TYPE);
		loadEntry("{1f444}", R.drawable.emoji_1f444, EMOJI_TYPE);
		loadEntry("{1f44d}", R.drawable.emoji_1f44d, EMOJI_TYPE);
		loadEntry("{1f44e}", R.drawable.emoji_1f44e, EMOJI_TYPE);
		loadEntry("{1f44c}", R.drawable.emoji_1f44c, EMOJI_TYPE);
		loadEntry("{1f44a}", R.drawable.emoji_1f44a, EMOJI_TYPE);
		loadEntry("{1f450}", R.drawable.emoji_1f450, EMOJI_TYPE);
		loadEntry("{1f446}", R.drawable.emoji_1f446, EMOJI_TYPE);
		loadEntry("{1f447}", R.drawable.emoji_1f447, EMOJI_TYPE);
		loadEntry("{1f449}", R.drawable.emoji_1f449, EMOJI_TYPE);
		loadEntry("{1f448}", R.drawable.emoji_1f448, EMOJI_TYPE);
		loadEntry("{1f64c}", R.drawable.emoji_1f64c, EMOJI_TYPE);
		loadEntry("{1f64f}", R.drawable.emoji_1f64f, EMOJI_TYPE);
		loadEntry("{1f44f}", R.drawable.emoji_1f44f, EMOJI_TYPE);
		loadEntry("{1f4aa}", R.drawable.emoji_1f4aa, EMOJI_TYPE);
		loadEntry("{1f6b6}", R.drawable.emoji_1f6b6, EMOJI_TYPE);
		loadEntry("{1f3c3}", R.drawable.emoji_1f3c3, EMOJI_TYPE);
		loadEntry("{1f483}", R.drawable.emoji_1f483, EMOJI_TYPE);
		loadEntry("{1f46b}", R.drawable.emoji_1f46b, EMOJI_TYPE);
		loadEntry("{1f46c}", R.drawable.emoji_1f46c, EMOJI_TYPE);
		loadEntry("{1f46d}", R.drawable.emoji_1f46d, EMOJI_TYPE);
		loadEntry("{1f48f}", R.drawable.emoji_1f48f, EMOJI_TYPE);
		loadEntry("{1f46f}", R.drawable.emoji_1f46f, EMOJI_TYPE);
		loadEntry("{1f645}", R.drawable.emoji_1f645, EMOJI_TYPE);
		loadEntry("{1f64b}", R.drawable.emoji_1f64b, EMOJI_TYPE);
		loadEntry("{1f486}", R.drawable.emoji_1f486, EMOJI_TYPE);
		loadEntry("{1f451}", R.drawable.emoji_1f451, EMOJI_TYPE);
		loadEntry("{1f49b}", R.drawable.emoji_1f49b, EMOJI_TYPE);
		loadEntry("{1f499}", R.drawable.emoji_1f499, EMOJI_TYPE);
		loadEntry("{1f49c}", R.drawable.emoji_1f49c, EMOJI_TYPE);
		loadEntry("{1f49a}", R.drawable.emoji_1f49a, EMOJI_TYPE);
		loadEntry("{1f494}", R.drawable.emoji_1f494, EMOJI_TYPE);
		loadEntry("{1f496}", R.drawable.emoji_1f496, EMOJI_TYPE);
		loadEntry("{1f498}", R.drawable.emoji_1f498, EMOJI_TYPE);
	}
	
	/**
	 * Parses each name as base 16 into a code point list, e.g. "1f604" becomes [0x1F604]. Names
	 * longer than six characters would be split on underscores into several code points. The
	 * static block calls this before any loadEntry, so the map is ready before parseEmoji can run.
	 */
	private static void initEmojiConvertMap() {
		for (String emoji : emojis) {
			List<Integer> unicodes = new ArrayList<Integer>();
			if (emoji.length() > 6) {
				String[] froms = emoji.split("\\_");
				for (String from : froms) {
					unicodes.add(Integer.parseInt(from, 16));
				}
			} else {
				unicodes.add(Integer.parseInt(emoji, 16));
			}

			emojiConvertMap.put(unicodes, emoji);
		}
	}

	/**
	 * Returns the shared map itself, so a caller's changes affect every later lookup.
	 */
	public static HashMap<String, Integer> emotionToDrawableMap() {
		return emotionToDrawableMap;
	}
	
	/**
	 * For an unknown key, get returns null, and unboxing that to int throws NullPointerException,
	 * so pass only loaded keys.
	 */
	public static int getDrawableFromEmontion(String key) {
		return emotionToDrawableMap.get(key);
	}

	/**
	 * The matcher scans the original source while result is rebuilt, and replace swaps every
	 * occurrence at once, so a repeated token is handled on its first find. The recursive call
	 * sees only the decoded character, which has no braces, so it comes back unchanged. Tokens
	 * that fail to parse, such as {xyz} or {abc_}, throw inside the try and stay as they were.
	 */
	public static String convertEmojiToNormalImage(String source) {
		String result = source;
		// Non-greedy, so "{a}{b}" yields two tokens rather than one spanning both.
		Pattern pattern = Pattern.compile("\\{(\\S+?)\\}");
		Matcher matcher = pattern.matcher(result);

		while (matcher.find()) {
			String group = matcher.group();
			try {
				result = result.replace(group, convertEmojiToNormalImage(convertUnicode(group.substring(1,
						group.length() - 1))));
			} catch (Exception e) {
				// do nothing.
			}
		}
		return result;
	}

	/**
	 * Drops everything up to and including the first underscore; with none, indexOf gives -1 and
	 * nothing is dropped. A remainder under six characters is read as one code point, e.g. "1f604"
	 * gives a two-char surrogate pair. A longer remainder is split on underscores and its first
	 * two parts are joined; without an underscore it throws, which convertEmojiToNormalImage
	 * catches.
	 */
	private static String convertUnicode(String ori) {
		String utf = ori.substring(ori.indexOf("_") + 1);
		if (utf.length() < 6) {
			return new String(Character.toChars(Integer.parseInt(utf, 16)));
		} else {
			String[] strs = utf.split("_");
			char[] chs = Character.toChars(Integer.parseInt(strs[0], 16));
			char[] chs2 = Character.toChars(Integer.parseInt(strs[1], 16));
			char[] result = new char[chs.length + chs2.length];

			int i = 0;
			for (i = 0; i < chs.length; i++) {
				result[i] = chs[i];
			}
			for (i = chs.length; i < result.length; i++) {
				result[i] = chs2[i - chs.length];
			}
			return new String(result);
		}
	}

	public static Pattern getEmotionPattern() {
		if (emotionPattern == null) {
			// Has three alternatives: [word] with no whitespace inside, a slash followed by 1 to 4
			// CJK or Latin letters, and {hex}. The slash form is greedy up to 4 letters, so "/微笑"
			// followed by more letters matches a longer string: getEmotionalHTML falls back to
			// its longest prefix that is a face.
			emotionPattern = Pattern.compile("\\[(\\S+?)\\]" + "|\\/[\u4e00-\u9fa5a-zA-Z]{1,4}" + "|\\{(\\S+?)\\}");
		}
		return emotionPattern;
	}
	
	/**
	 * format图片
	 * @param spstr
	 * @param context 
	 * @return
	 */
	public static SpannableString formatImage(CharSequence spstr, Context context) {
		// Setting spans leaves the text unchanged, so the matcher's offsets stay valid while spans
		// are added.
		SpannableString result = new SpannableString(spstr);

		Pattern pattern = EmotionUtil.getEmotionPattern();
		Matcher matcher = pattern.matcher(result);
		while (matcher.find()) {
			String group = matcher.group();
			// A slash match may run past the face: "/微笑ab" loses one character at a time until
			// "/微笑" is found. Trimming stops at two characters, so a "/x" that is no face gets no
			// span. The dropped tail is not rescanned, since the matcher resumes after the full
			// match.
			while (group.startsWith("/") && group.length() > 2 && !defaultFaceMap.containsKey(group)) {
				group = group.substring(0, group.length() - 1);
			}
			 // Only DEFAULT_FACE_TYPE and EMOJI_TYPE entries get an image here. Bracket entries
			 // such as [呵呵] and TOP_TOPIC stay as plain text.
			 if (defaultFaceMap.containsKey(group)) {
	             // The end is the start plus the trimmed length rather than matcher.end(), so the
	             // image covers only the face: 3 chars for "/微笑" inside "/微笑ab".
	             result.setSpan(new ImageSpan(context, (defaultFaceMap.get(group)).intValue()), matcher.start(), matcher
	                     .start() + group.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	         }
	         else if (emojiFaceMap.containsKey(group)) {
	             // Brace tokens are never trimmed, so the match end is the token end.
	             result.setSpan(new ImageSpan(context, (emojiFaceMap.get(group)).intValue()), matcher.start(), matcher.end(),
	                     Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	         }
		}
		return result;
	}
	
	/**
	 * Groups surrogate pairs into single code points: "a" followed by a supplementary character is
	 * 3 chars but 2 entries. Stepping by charCount keeps the second half of a pair from being read
	 * on its own.
	 */
	private static int[] toCodePointArray(String str) {
	    char[] ach = str.toCharArray();
	    int len = ach.length;
	    int[] acp = new int[Character.codePointCount(ach, 0, len)];
	    int j = 0;

	    for (int i = 0, cp; i < len; i += Character.charCount(cp)) {
	      cp = Character.codePointAt(ach, i);
	      acp[j++] = cp;
	    }

	    return acp;
	}
	
	/**
	 * Rewrites raw emoji characters as {hex} tokens so getEmotionPattern can match them, e.g. the
	 * character for 0x1F604 becomes "{1f604}". Other code points are copied through, and null or
	 * empty input gives "".
	 */
	public static String parseEmoji(String content) {
		if (content == null || content.length() <= 0) {
			return "";
		}

		StringBuilder sb= new StringBuilder();

		int[] codePoints = toCodePointArray(content);
		for (int i = 0; i < codePoints.length; i++) {			
			List<Integer> unicodes = new ArrayList<Integer>();
			// The two-code-point key is tried first, so a pair outranks its first half, and on a
			// hit i++ consumes both. Every key in the current table holds one code point, so this
			// lookup matters only if longer names are added.
			if (i + 1 < codePoints.length) {
				unicodes.add(codePoints[i]);
				unicodes.add(codePoints[i + 1]);
				if (emojiConvertMap.containsKey(unicodes)) {
					String value = emojiConvertMap.get(unicodes);
					if (value!=null) {
						sb.append("{" + value + "}");
					}		
					i++;
					continue;
				}
			}

			// Reuses the list as a one-code-point key.
			unicodes.clear();
			unicodes.add(codePoints[i]);
			if (emojiConvertMap.containsKey(unicodes)) {
				String value = emojiConvertMap.get(unicodes);
				if (value!=null) {
					sb.append("{" + value + "}");
				}
			} else {
				// toChars restores the one or two chars of the code point, so text outside the
				// table comes through unchanged.
				sb.append(Character.toChars(codePoints[i]));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取带图片的HTML代码
	 * @param content
	 * @return
	 */
	public static String getEmotionalHTML(String content) {
		// Emoji are converted first so that all three notations match the shared pattern. Each
		// token found in emotionToDrawableMap then becomes "<img src= " plus the drawable id plus
		// ">". Null input gives "".
		if (content != null) {
			String after = parseEmoji(content);

			Pattern myPattern = getEmotionPattern();
			// The matcher stays bound to the string as it was before any replacement; reassigning
			// after does not move its offsets.
			Matcher myMatcher = myPattern.matcher(after);
			int count = after.length();
			// count caps the loop at length plus one finds.
			while (count-- >= 0 && myMatcher.find()) {
				String str = myMatcher.group();
				// Trims slash runs as formatImage does, but against the combined map, so bracket
				// words and TOP_TOPIC also qualify.
				while (str.startsWith("/") && str.length() > 2 && !emotionToDrawableMap.containsKey(str)) {
					str = str.substring(0, str.length() - 1);
				}
				if (emotionToDrawableMap.containsKey(str)) {
					String rep = "<img src= " + emotionToDrawableMap.get(str) + ">";
					// replace swaps every occurrence in the whole string, so later finds of the
					// same token change nothing. A trimmed slash face is replaced wherever it
					// appears, including inside longer slash runs.
					after = after.replace(str, rep);
				}
			}
			return after;
		}
		return "";
	}
	
	/**
	 * A key already present keeps its first drawable and is not added to a list again, so the
	 * lists never hold duplicates.
	 */
	private static void loadEntry(String str, int resId, int type) {
		if (type == DEFAULT_FACE_TYPE) {
			if (!defaultFaceMap.containsKey(str)) {
				defaultFaceMap.put(str, resId);
				defaultFaceList.add(str);
			}
		}else if (type == EMOJI_TYPE) {
			if (!emojiFaceMap.containsKey(str)) {
				emojiFaceMap.put(str, resId);
				emojiFaceList.add(str);
			}
		}
		if (!emotionToDrawableMap.containsKey(str)) {
			emotionToDrawableMap.put(str, resId);
		}
	}
	
	
}
