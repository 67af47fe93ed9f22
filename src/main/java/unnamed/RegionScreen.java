/*
 * Lets the player choose a province, a city within it and a phone number, then saves them and
 * hands control back to the rank menu. The constructor wraps the notice and builds two ListMenu
 * instances from the indices stored in playerInfo. paint draws the whole form each frame.
 * handleKey sends keys to whichever list is open, or else moves the focus across the three rows.
 * The phone row opens a separate LCDUI Form with its own command listener, and release drops the
 * references it creates. Confirming copies the choice into playerInfo, adds a record to the rank
 * store, restores the rank menu state and starts a score submit.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RegionScreen {
	public boolean active = true;

	/**
	 * The notice wrapped to the rank menu's content width less 20 pixels; drawLines draws it.
	 */
	private String[] lines;
	private String notice = "\u0422\u043e\u043b\u044c\u043a\u043e \u0434\u043b\u044f \u041a\u0438\u0442\u0430\u044f!";

	RankMenu canvas;
	ListMenu cityList;
	ListMenu provinceList;
	/**
	 * Fixed height of the notice panel; it does not change with the number of wrapped lines.
	 */
	int panelHeight = 48;
	GameCanvas screen;
	/**
	 * handleKey keeps this between 0 and 2 with the up and down keys.
	 */
	public byte state;
	/**
	 * The province and city indices being edited. They reach playerInfo only when the confirm key
	 * is pressed.
	 */
	int selectedProvince;
	private int selectedCity;
	/**
	 * These phone entry objects exist only while the phone form is in use: the fire key on row 2
	 * creates them and release clears them.
	 */
	Form form;
	TextField textField;
	Command okCommand;
	Command backCommand;
	int maxItems = 10;
	int spacing = 1;
	/**
	 * Province labels, in the same order as the rows of cityNames, so selectedProvince picks both
	 * the label and its city list.
	 */
	private String[] provinceNames = {"Beijing ", "Guangdong ", "Shanghai ",	"Tianjin ", "Chongqing ", "Liaoning ", "Jiangsu ",	"Hubei ", "Sichuan ", "Shaanxi ", "Hebei ",
			"Shanxi ", "Henan ", "Jilin ", "Heilongjiang ", "Inner Mongolia ",	"Shandong ", "Anhui ", "Zhejiang ", "Fujian ", "Yunnan ", "Jiangxi ", "Hunan ", "Guangxi ",
															"Tibet ", "Guizhou ", "Hainan ", "Xinjiang ", "Gansu ", "Ningxia ", "Qinghai ", "Hong Kong ", "Macau ", "Taiwan "};
	/**
	 * One array of city labels per province; cityNames[p][c] is the label stored for province p
	 * and city c. The row order must stay matched with provinceNames.
	 */
	public String[][] cityNames = { 
    { "Beijing " }, 
    { "Guangzhou ", "Shanwei ", "Chaoyang ", "Yangjiang ", "Jieyang ",
                                                                        "Maoming ", "Jiangmen ", "Shaoguan ", "Huizhou ", "Meizhou ",
                                                                        "Shantou ", "Shenzhen ", "Zhuhai ", "Foshan ", "Zhaoqing ", "Zhanjiang ",
                                                                        "Zhongshan ", "Heyuan ", "Qingyuan ", "Shunde ", "Yunfu ", "Chaozhou ",
                                                                        "Dongguan " 
    },
															{"Shanghai "}, {"Tianjin "}, {"Wanxian "}, {"Shenyang ", "Tieling ",
																	"Dalian ", "Anshan ", "Fushun ", "Benxi ", "Dandong ",
																	"Jinzhou ", "Yingkou ", "Fuxin ", "Liaoyang ", "Chaoyang ",
																	"Panjin ", "Huludao "},
															{"Nanjing ", "Wuxi ", "Zhenjiang ", "Suzhou ",
																	"Nantong ", "Yangzhou ", "Yancheng ", "Xuzhou ",
																	"Huaian ", "Lianyungang ", "Changzhou ", "Zhangjiagang ",
																	"Taizhou ", "Yang Mu "},
															{"Wuhan ", "Xiangfan ", "Ezhou ", "Xiaogan ",
																	"Huanggang ", "Yellowstone ", "Xianning ", "Jingsha ", "Yichang ",
																	"Enshi ", "Shiyan ", "With date ", "Jingmen ", "Jianghan " },
															{"Chengdu ", "Panzhihua ", "Zigong ", "Mianyang ",
																	"Nanchong ", "Dachuan ", "Suining ", "Territorial waters ",
																	"Yibin ", "Neijiang ", "Leshan ", "Xichang ", "Yaan ",
																	"Kangding ", "Malcolm ", "Deyang ", "Guangyuan ",
															"Rongxian ", "Bishan ", "Miyi ", "Yanbian ", "Ningxia ", "Yanyuan ",
															"Pyeongchang ", "Tong Jiang ", "South River ", "Pakistan ",
															"Youyang ", "Xiushan ", "Pengshui ", "Fushun ", "Li County ",
															"Zhaojue ", "Ganluo ", "Baoxing ",
															"Asbestos ", "Muli ", "Huili ", "Council East ",
															"Mianning ", "The more the West ", "Leibo ",
															"Xide ", "Puig ", "Butuo ", "Jinyang ", "Meigu ",
															"Mountains " , "Yingjing ", "Hanyuan ", "Tianquan ", "Lushan ", "Wenchuan ", "Songpan "},
															{"Heyang ", "Yulin ", "Fuxian ", "Binxian ", "Chang'an ",
																	"Business South ", "Lueyang ", "White River ", "Sanyo ",
																	"Zhen'an ", "Zhashui ", "Qingjian ", "Shenmu ", "Jingbian ",
																	"Dingbian ", "Suide ", "Mizhi ", "Yokoyama ", "Fugu ", "JIAXIAN ",
																	"Sub-continent ", "Wubu ", "Yijun ", "Linyou "},
															{"Shijiazhuang ", "Baoding ", "Zhangjiakou ",
																	"Chengde ", "Tangshan ", "Langfang ", "Cangzhou ", "Hengshui ",
																	"Xingtai ", "Handan ", "Qinhuangdao "},
															{"Shuozhou ", "Xinzhou ", "Taiyuan ", "Datong ",
																	"Yangquan ", "Yuci ", "Changzhi ", "Jincheng ", "Linfen ",
																	"Lishi ", "Yuncheng "},
															{"Shangqiu ", "Zhengzhou ", "Anyang ", "Xinxiang ",
																	"Xuchang ", "Pingdingshan ", "Xinyang ", "Wolong ", "Kaifeng ",
																	"Luoyang ", "Jiaozuo ", "Hebi ", "Puyang ", "Zhoukou ",
																	"Luohe ", "Zhumadian ", "Huangchuan ", "Sanmenxia "},
															{"Changchun ", "Jilin ", "Yanji ", "Siping ", "Tonghua ",
																	"White City ", "Liaoyuan ", "Matsubara ", "Riverside ", "Hunchun ",
																	"Meihekou "},
															{"Harbin ", "Qiqihar ", "Mudanjiang ", "Jiamusi ", "Suihua ",
																	"Heihe ", "Jiagedaqi ", "Daqing "},
															{"Hailar ", "Hohhot ", "Baotou ", "Wuhai ", "Jining ",
																	"Tongliao ", "Chifeng ", "Dongsheng ", "Linhe ", "Xilinhot ",
																	"Ulanhot ", "Alxa Left Banner ", "Cosby ", "Ejinaqi "},
															{"Heze ", "Jinan ", "Qingdao ", "Zibo ", "Texas ",
																	"Yantai ", "Weifang ", "Jining ", "Tyan ", "Linyi ", "Binzhou ",
																	"Dongying ", "Weihai ", "Zaozhuang ", "Sunshine ", "Laiwu ",
																	"Liaocheng "},
															{"Shou ", "Jixi ", "Tongling ", "Suixi ", "Yixian County ",
																	"Lixin ", "Sixian ", "Yuexi ", "Tu ", "Fengtai ", "Nanling ",
																	"Guzhen ", "Changfeng ", "Mingguang ", "Stone ", "Hanshan "},
															{"Quzhou ", "Hangzhou ", "Huzhou ", "Jiaxing ", "Ningbo ",
																	"Shaoxing ", "Taizhou ", "Wenzhou ", "Lishui ", "Jinhua ",
															"Zhoushan " },
															{"Fuzhou ", "Xiamen ", "Ningde ", "Putian ", "Quanzhou ",
																	"Zhangzhou ", "Longyan ", "Sanming ", "Nanping "},
															{"Zhaotong ", "Kunming ", "Dali ", "Old ", "Qujing ",
																	"Baoshan ", "Wenshan ", "Yuxi ", "Chuxiong ", "Simao ",
																	"Dongchuan ", "Lincang ", "Liuku ", "Zhongdian ",
																	"Lijiang ", "Jinghong ", "Luxi "},
															{"Xinyu ", "Nanchang ", "Jiujiang ", "Shangrao ", "Fuzhou ",
															"Yichun ", "Gian ", "Ganzhou ", "Jingdezhen ", "Pingxiang ", "Yingtan "},
															{"Yueyang ", "Changsha ", "Xiangtan ", "Zhuzhou ",
															 "Hengyang ", "Chenzhou ", "Changde ", "Yiyang ", "Loudi ",
															  "Shaoyang ", "Jishou ", "Zhangjiajie ", "Huaihua ", "Yongzhou "},
															{"Fangchenggang ", "Nanning ", "Liuzhou ", "Guilin ", "Wuzhou ",
																	"Yulin ", "Bose ", "Yen Chow ", "Hechi ", "North Sea "},
															{"Lhasa ", "Shigatse ", "Nyingchi ", "Qamdo ", "Doilungd\u00eag\u00ean ", "Qushui " ,
															 "Nimu ", "Ren cloth ", "Zhanang ", "Gonggar ", "Jomda ", "Mangkang ",
															  "Basu ", "Lhorong ", "Ding Qing ", "Palestinian Youth ", "Such as ",
															   "Nagqu ", "Bangor ", "Cuoqin ", "Ali ", "Sog County ", "Nima ", "Shannan "},
                                {"Guiyang ", "Zunyi ", "Anshun ", "Duyun ", "Carey ", "Tongren ", "Bijie ",
                                "Liupanshui ", "Xingyi ","Pingba ", "Ziyun ", "Guanling ", "Zhenning ", "Puding ",
                                "Guiding ", "Fuquan ", "Weng ", "Sandu ", "Libo ", "Dushan ", "Pingtang ", "Luodian ",
                                "Benefits of water ", "Long Lane ", "Rongjiang ", "Huang Ping ", "Shibing ", "Chen-yuan ", "Cen Gong ",
                                "Sansui ", "Tianzhu ", "Jinping ", "Liping ", "Congjiang ", "Along the river ", "Songtao ",
                                "Mountains ", "Yuping ", "Estuary ", "Shiqian ", "Sinan ", "Indian River ", "De Jiang ","Shun ",
                                "Weining ", "Hezhang ", "Nayong ", "Qianxi ", "Generous ", "Sands ", "Zhijin ", "River Cam ",
                                "Six ", "Panxian ", "Ray Hill ", "Danzhai ", "Ma Jiang ", "Taijiang "},
															{"Haikou ", "Sanya ", "Danzhou "},
															{"Tacheng ", "Hamilton ", "Wada ", "Altay ", "Atushi ",
																	"Bole ", "Karamay ", "Urumqi ", "Kuitun ", "Changji ",
																	"Turpan ", "Korla ", "Akzo ", "Even slightly ", "Taxkorgan "},
															{"Linxia City ", "Lanzhou ", "Dingxi ", "Pingliang ",
																	"Huating ", "Xifeng ", "Kim Chang ", "Zhangye ", "Jiuquan ",
																	"Tianshui ", "Wudu ", "Silver ", "Linxia County ", "Yongjing ",
																	"And political ", "Togo ", "Recreation ", "Canton Creek ",
																	"Jishishan ", "Gannan ", "Xiahe ", "Lintan ", "Zhouqu ",
																	"Luqu ", "Maqu ", "Old Benny ",
																	"Diebu ", "Longxi ", "Zhangxian ", "Tong Wei ", "Minxian ",
																	"Lintao ", "Weiyuan ", "Qingyang ", "County ", "The original town ",
																	"Central County ", "United Water ", "Zhengning ", "Huachi ",
																	"Into the county ", "Kang ", "Wen County ", "Dangchang ", "West and ",
																	"Li County ", "Hui County ", "When the two" },
															{"Yinchuan ", "Shizuishan ", "Wu Zhong ", "Guyuan "},
															{"Haiyan ", "Xining ", "Ledu ", "Colleagues ", "Republic ",
																	"Maqin ", "Yushu ", "Delhi ", "Gate source ", "Golmud ", "Henan ",
																	"Jianzha ", "Ulan ", "Dulan ", "Tianjun ", "Governance and more ",
																	"Said the multi- ", "Nangqian ", "Heteropoly ", "Qumalai ",
																	"Longyangxia ", "Mangya ", "Guide ", "Guinan ", "Sea ", "Palit ",
																	"Qilian ", "Gangcha ", "Da Qaidam ", "Cold Lake ", "Dari ", "Maduo ",
																	"Class M ", "Gander "},
															{"Hong Kong "},
															{"Macau "}, {"Taiwan "} };

	public RegionScreen(RankMenu canvas) {
		this.canvas = canvas;
		this.screen = this.canvas.canvas;
		// Called before setupLists, which reads the stored province and city indices from
		// playerInfo.
		this.canvas.playerInfo.refresh();
		// The wrap width is the content width, bounds[2], less 20 pixels, which leaves room for
		// the panel border and the text inset.
		this.lines = Utils.wrapText(notice, Fonts.smallFont,
				this.canvas.bounds[2] - 20);
		setupLists();
	}

	/**
	 * Rebuilds both lists from playerInfo and discards any unsaved selection. The stored province
	 * index must be valid for provinceNames, and the city index for that province's list, or the
	 * array lookups throw.
	 */
	public final void setupLists() {
		this.selectedProvince = canvas.playerInfo.provinceIndex;
		this.selectedCity = canvas.playerInfo.cityIndex;
		this.cityList = new ListMenu(this.screen,
				this.cityNames[this.selectedProvince]);
		// The byte cast is enough here because the longest city list is far shorter than 128
		// entries.
		this.cityList.setSelectedIndex((byte) this.selectedCity);
		this.provinceList = new ListMenu(this.screen, this.provinceNames);
		this.provinceList.setSelectedIndex((byte) this.selectedProvince);
	}

	/**
	 * Draws the wrapped notice lines on a panel of fixed height panelHeight.
	 */
	void drawLines(Graphics g, int x, int y) {
		// The width adds twice the gap between x and the content's left edge, so the panel
		// overhangs both sides equally. With bounds[0] 15, x 10 and bounds[2] 210, it is 220 wide
		// and runs from 10 to 230.
		GameCanvas.drawPanel(g, x, y, 2 * (canvas.bounds[0] - x)
				+ canvas.bounds[2], panelHeight, false);
		for (int i = 0; i < lines.length; i++) {
			// Each line sits 5 pixels in and 3 pixels down from the panel corner, one line height
			// below the previous line.
			g.drawString(lines[i], x + 5, y + 3 + i * Fonts.lineHeight, 0);
		}
	}

	/**
	 * Drops the references to the phone form, its commands and its text field. The lists and the
	 * selections are left untouched.
	 */
	static void release(RegionScreen sc) {
		sc.backCommand = null;
		sc.okCommand = null;
		sc.textField = null;
		sc.form = null;
	}

	/**
	 * The form: the notice, the province and city lists and the phone number; state is the row
	 * with the focus (0 province, 1 city, 2 phone). An open list is drawn last, over the rows below.
	 */
	public final void paint(Graphics g) {
		// The frame is drawn first, at the content width plus 5, so everything after it paints on
		// top.
		screen.drawFramedArea(g, canvas.bounds[0], canvas.bounds[1], canvas.bounds[2] + 5, canvas.bounds[3]);
		canvas.drawHeader(g, 33, 0);
		drawLines(g, 10, 70);
		g.setColor(0);
		g.drawString("\u041f\u0440\u043e\u0432\u0438\u043d\u0446\u0438\u044f:", 30, 124, 0);
		g.drawString("\u0413\u043e\u0440\u043e\u0434:", 30, 170, 0);
		g.drawString("\u0422\u0435\u043b\u0435\u0444\u043e\u043d:", 30, 216, 0);
		// The phone box is highlighted only while row 2 has the focus. It shows the number stored
		// in playerInfo.
		GameCanvas.drawPanel(g, 32, 234, 110, 22, state == 2);
		g.setColor(0);
		g.drawString(canvas.playerInfo.phone, 36, 236, 0);
		// Positions are set on every frame because handleKey can replace the city list with a new
		// ListMenu that has no position set.
		provinceList.setPosition(30, 140);
		cityList.setPosition(30, 186);
		if (provinceList.isOpen()) {
			// While the province list is open, it is drawn highlighted and the city list is not,
			// whatever row has the focus.
			cityList.drawList(g, false);
			provinceList.drawList(g, true);
		} else {
			provinceList.drawList(g, state == 0);
			cityList.drawList(g, state == 1);
		}
		screen.hud.setSoftKeys((byte) 0, (byte) -1, (byte) 1);
	}

	/**
	 * An open list takes the keys; a new province rebuilds the city list. Up and down move the
	 * focus, -5 opens the list or the phone form, -6 stores the choice and saves it (then submits
	 * the score when the form was opened for that), -7 goes back.
	 */
	public final void handleKey(int key) {
		// An open province list gets every key. If it closes on a different province, the city
		// falls back to 0 and the city list is rebuilt from that province's names. Closing on the
		// same province keeps the current city list and city.
		if (provinceList.isOpen()) {
			provinceList.handleKey(key);
			if (!provinceList.isOpen() && provinceList.getSelectedIndex() != selectedProvince) {
				selectedProvince = provinceList.getSelectedIndex();
				selectedCity = 0;
				cityList = new ListMenu(screen, cityNames[selectedProvince]);
			}
			return;
		}
		if (cityList.isOpen()) {
			// Every key sent to the open city list sets selectedCity from the value the list
			// returns.
			selectedCity = cityList.handleKey(key);
			return;
		}
		switch (key) {
			// -1 and -2 move the focus up and down between the three rows, stopping at the first
			// and the last row.
			case -1:
				if (state > 0) {
					state--;
				}
				break;
			case -2:
				if (state < 2) {
					state++;
				}
				break;
			case -5:
				if (state == 0) {
					provinceList.open(false);
				} else if (state == 1) {
					cityList.open(false);
				} else {
					form = new Form("\u0422\u0435\u043b\u0435\u0444\u043e\u043d");
					// The field starts with the stored phone number, allows at most 11 characters
					// and uses the phone-number input constraint.
					textField = new TextField("\u041d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", canvas.playerInfo.phone, 11, TextField.PHONENUMBER);
					form.append(textField);
					okCommand = new Command("OK", Command.OK, 1);
					backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1);
					form.addCommand(okCommand);
					form.addCommand(backCommand);
					form.setCommandListener(new FormCommandListener(this));
					// The flag is set before showDisplayable, so it is already true when the form
					// is shown.
					GameData.skipHideNotify = true;
					screen.showDisplayable(form);
				}
				break;
			case -6:
				// The indices and their labels go into playerInfo before the record is built from
				// its header and body, so the stored record carries the new choice.
				canvas.playerInfo.provinceIndex = selectedProvince;
				canvas.playerInfo.cityIndex = selectedCity;
				canvas.playerInfo.province = provinceNames[selectedProvince];
				canvas.playerInfo.city = cityNames[selectedProvince][selectedCity];
				new RecordStore(Config.RANK_STORE).addRecord(canvas.playerInfo.getHeader(), canvas.playerInfo.getBody());
				canvas.restoreState();
				// Opened for a score submit it sends the score (1), else it writes the details (2).
				canvas.netAction = (byte) (active ? 1 : 2);
				canvas.submitScore();
				break;
			case -7:
				// Back leaves playerInfo unchanged. The edited province and city remain only in
				// this screen's fields and lists.
				canvas.restoreState();
				break;
		}
	}
}
