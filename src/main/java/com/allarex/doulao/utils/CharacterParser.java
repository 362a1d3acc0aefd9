/*
 * Turns Chinese characters into pinyin for sorting and searching names. The constructor splits
 * each table entry into its syllable and characters and fills pinyinMap once, and getInstance
 * hands out that single parser. convert looks a character up in the map first. If the character is
 * not there, it encodes the character as GB2312 and finds which code range it falls in, which
 * gives only an initial letter. getSelling walks a string, sends each character above 128 through
 * convert, and joins the results with no separator.
 */
package com.allarex.doulao.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音，用于联系人按字母排序和搜索
 */
public class CharacterParser {

    /**
     * 常用姓氏、名字用字的拼音：每项为 "拼音 汉字..."
     */
    private static final String[] PINYIN_TABLE = {
            "a 阿啊", "ai 艾爱哀", "an 安岸按暗", "ang 昂", "ao 敖奥傲澳", "ba 八巴把爸霸拔", "bai 白百柏佰拜",
            "ban 班般板半伴斑", "bang 邦帮榜棒", "bao 包宝保鲍报豹抱", "bei 北贝备倍蓓被", "ben 本奔", "bi 毕碧比笔必璧闭",
            "bian 边卞便变", "biao 彪标表", "bie 别", "bin 宾彬斌滨", "bing 冰兵丙秉炳并", "bo 波博伯勃薄", "bu 卜步布不部",
            "cai 才材财蔡彩菜采", "can 灿参残", "cang 仓苍藏", "cao 曹草操", "ce 策", "cen 岑", "ceng 层", "cha 茶察",
            "chai 柴", "chan 婵蝉产", "chang 长常昌畅唱", "chao 超朝潮巢", "chen 陈晨辰臣沉尘", "cheng 成程城诚承乘澄橙",
            "chi 池驰迟赤", "chong 冲崇", "chu 楚初储褚出", "chuan 川传船", "chuang 创", "chun 春纯淳", "ci 慈辞磁",
            "cong 从丛聪葱", "cui 崔翠", "cun 村存", "da 大达", "dai 戴代黛", "dan 丹旦淡但", "dang 党当", "dao 道刀岛",
            "de 德得", "deng 邓登灯", "di 狄迪笛帝弟地第", "dian 典殿点电", "diao 刁", "ding 丁定鼎", "dong 董东冬栋",
            "dou 窦斗兜豆", "du 杜都度渡笃", "duan 段端", "dui 对", "dun 顿敦", "duo 多朵", "e 鄂娥峨", "en 恩",
            "er 儿尔二", "fa 法发", "fan 范樊凡帆繁", "fang 方房芳放", "fei 费飞菲妃", "fen 分芬粉", "feng 冯丰风峰凤锋枫封",
            "fo 佛", "fu 付傅符福富甫伏扶芙夫", "gai 改", "gan 甘干淦", "gang 刚钢港", "gao 高郜", "ge 葛格歌戈哥阁盖",
            "gen 根", "geng 耿庚", "gong 龚宫弓公功恭", "gou 苟", "gu 顾谷古固鼓", "gua 瓜", "guan 关管官冠",
            "guang 光广", "gui 桂贵归", "guo 郭国果", "ha 哈", "hai 海", "han 韩汉寒翰涵含", "hang 杭航",
            "hao 郝浩豪好昊皓", "he 何贺和河荷赫鹤", "hei 黑", "heng 衡恒亨", "hong 洪红宏鸿虹弘", "hou 侯后厚", "hu 胡虎湖户护",
            "hua 华花化画", "huai 怀淮", "huan 欢环焕桓", "huang 黄皇煌凰", "hui 惠辉慧会晖徽", "hun 浑", "huo 霍火",
            "ji 纪姬季吉计冀基继霁级", "jia 贾家佳嘉甲加", "jian 简建坚剑健鉴箭", "jiang 江姜蒋将", "jiao 焦娇蛟", "jie 洁杰捷婕节结",
            "jin 金晋靳锦进近瑾津", "jing 景静晶京荆井婧菁敬", "jiong 炯", "jiu 九久", "ju 居菊巨", "juan 娟鹃", "jue 觉",
            "jun 君军俊骏峻", "kai 开凯楷", "kan 阚", "kang 康", "ke 柯科可克", "kong 孔空", "kou 寇", "kuai 快",
            "kuang 匡邝旷", "kun 坤昆", "la 拉", "lai 赖来莱", "lan 兰蓝岚澜", "lang 郎朗", "lao 劳老", "lei 雷蕾磊",
            "leng 冷", "li 李黎丽立力利理莉栗厉礼", "lian 连廉莲练", "liang 梁良亮", "liao 廖辽", "lin 林琳霖麟临",
            "ling 凌玲铃灵令岭", "liu 刘柳留", "long 龙隆", "lou 楼娄", "lu 卢陆路鲁露鹿禄", "lv 吕律绿旅", "luan 栾",
            "lun 伦", "luo 罗骆洛", "ma 马玛", "mai 麦迈", "man 满曼蔓", "mang 芒", "mao 毛茅茂", "mei 梅美媚眉",
            "men 门", "meng 孟蒙梦萌", "mi 米宓密", "mian 棉", "miao 苗妙", "min 闵敏民", "ming 明鸣铭", "mo 莫墨默",
            "mou 牟", "mu 穆木牧慕", "na 那娜纳", "nai 乃", "nan 南楠男", "ni 倪妮", "nian 年念", "nie 聂",
            "ning 宁凝", "niu 牛", "nong 农", "nuo 诺", "ou 欧鸥区", "pan 潘盼", "pang 庞", "pei 裴佩培沛",
            "peng 彭鹏蓬", "pi 皮", "ping 平萍屏", "po 坡", "pu 蒲浦普", "qi 齐戚祁琪棋奇启", "qian 钱乾倩千谦",
            "qiang 强蔷", "qiao 乔巧桥", "qin 秦琴勤钦芹", "qing 青清庆卿晴", "qiong 琼", "qiu 邱秋丘裘仇", "qu 曲屈瞿",
            "quan 全权泉", "que 阙", "qun 群", "ran 冉然", "rao 饶", "ren 任仁", "rong 荣容蓉融", "ru 汝茹如",
            "ruan 阮", "rui 瑞睿蕊锐", "run 润", "ruo 若", "sa 萨", "sai 赛", "san 三", "sang 桑", "sen 森",
            "sha 沙莎", "shan 山单珊善杉", "shang 尚商上", "shao 邵少韶绍", "she 佘", "shen 沈申深慎神", "sheng 盛生圣胜升",
            "shi 石史施时师诗世士实仕", "shou 寿守", "shu 舒书淑树蜀", "shuang 双爽", "shui 水", "shun 顺", "si 司思斯",
            "song 宋松嵩颂", "su 苏素肃", "sui 隋岁", "sun 孙", "suo 索", "tai 太泰台", "tan 谭谈坦", "tang 唐汤堂棠",
            "tao 陶涛桃韬", "teng 滕腾", "tian 田天甜", "tie 铁", "ting 婷廷亭庭", "tong 童佟彤桐同", "tu 涂屠",
            "wan 万宛婉皖", "wang 王汪旺望", "wei 魏卫韦伟薇蔚威维", "wen 温文闻雯", "weng 翁", "wo 沃", "wu 吴武伍邬吾午",
            "xi 席西希夕溪喜熙曦", "xia 夏霞", "xian 冼贤仙鲜先娴", "xiang 向项香祥翔湘", "xiao 肖萧小晓笑孝", "xie 谢解燮",
            "xin 辛欣新心鑫馨", "xing 邢星兴幸杏", "xiong 熊雄", "xiu 修秀", "xu 徐许胥旭须绪", "xuan 宣轩萱璇", "xue 薛雪学",
            "xun 荀寻勋迅", "ya 亚雅娅", "yan 严颜燕言晏闫阎岩彦艳妍焱", "yang 杨阳羊洋扬", "yao 姚耀瑶尧", "ye 叶业晔",
            "yi 易伊仪怡毅艺依义宜亦一乙奕", "yin 殷尹银音因茵", "ying 应英莹颖鹰迎盈", "yong 永勇雍咏", "you 尤游友有佑悠",
            "yu 于余俞虞玉宇雨渝禹郁喻瑜钰", "yuan 袁元原苑源远媛圆", "yue 岳越月悦乐", "yun 云运芸韵允", "zai 宰", "zan 赞",
            "zang 臧", "zeng 曾", "zha 查扎", "zhai 翟", "zhan 詹展湛战", "zhang 张章彰璋", "zhao 赵招昭兆钊",
            "zhe 哲浙", "zhen 甄珍真振贞震", "zheng 郑正政征铮", "zhi 智志芝之知治致枝", "zhong 钟仲中忠", "zhou 周舟州洲",
            "zhu 朱祝诸竹珠铸", "zhuang 庄壮", "zhuo 卓", "zi 子紫梓姿", "zong 宗", "zou 邹", "zu 祖", "zuo 左佐"
    };

    /**
     * 表中没有的字按GB2312一级汉字(按拼音排列)的区间取首字母，每个字母的起始编码
     */
    private static final int[] GB_START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * There are 23 letters and 24 start codes. Entry i+1 is the exclusive upper bound for letter
     * i, so the last start code only closes the range of the last letter.
     */
    private static final String GB_LETTERS = "abcdefghjklmnopqrstwxyz";

    /**
     * The parser is made on the first getInstance call and reused afterwards, so the table is
     * parsed only once.
     */
    private static CharacterParser characterParser = null;
    /**
     * Maps each character to its full syllable. If a character appeared in two table entries, the
     * later entry would replace the earlier one.
     */
    private Map<Character, String> pinyinMap = new HashMap<Character, String>();

    public static CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    private CharacterParser() {
        for (String item : PINYIN_TABLE) {
            // Every table entry must contain a space. Without one, indexOf returns -1 and
            // substring throws.
            int space = item.indexOf(' ');
            String pinyin = item.substring(0, space);
            // For "an 安岸按暗" the space is at index 2, so the syllable is "an" and the characters at
            // indexes 3 to 6 are each mapped to it.
            for (int i = space + 1; i < item.length(); i++) {
                pinyinMap.put(item.charAt(i), pinyin);
            }
        }
    }

    /**
     * 把一个汉字转为拼音，取不到时返回null
     */
    private String convert(char ch) {
        // A table hit gives the whole syllable. The GB2312 fallback below gives only one letter.
        String pinyin = pinyinMap.get(ch);
        if (pinyin != null) {
            return pinyin;
        }
        try {
            byte[] bytes = String.valueOf(ch).getBytes("GB2312");
            // Only a two-byte result is treated as a GB2312 character code. Any other length falls
            // through and returns null.
            if (bytes.length == 2) {
                // Both bytes are masked with 0xff because Java bytes are signed. Without the mask,
                // the high byte of these codes would sign-extend into a negative number.
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                for (int i = 0; i < GB_LETTERS.length(); i++) {
                    // This picks letter i when the code is in the range [GB_START[i],
                    // GB_START[i+1]). For example, a code of 0xB0C4 is at least 0xB0A1 and below
                    // 0xB0C5, so it gives "a". Codes below the first start code or at or above the
                    // last one match no range and return null.
                    if (code >= GB_START[i] && code < GB_START[i + 1]) {
                        return String.valueOf(GB_LETTERS.charAt(i));
                    }
                }
            }
        } catch (Exception e) {
            // An encoding failure is only logged, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把字符串中的汉字转为拼音，其他字符不变，如 "张三abc" 转为 "zhangsanabc"
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char ch = chs.charAt(i);
            String pinyin = null;
            // Characters at or below 128, such as ASCII letters and digits, are never looked up
            // and are copied as they are.
            if (ch > 128) {
                pinyin = convert(ch);
            }
            // When convert returns null, the original character is kept. Because fallback
            // characters give a single letter, one output can mix full syllables and bare
            // initials.
            buffer.append(pinyin == null ? String.valueOf(ch) : pinyin);
        }
        return buffer.toString();
    }
}
