/*
 * Lists the operation names a push cb can carry, each with a string equal to its identifier and an
 * int code. As declared, the codes run from 0 to 26 in declaration order. The receiver looks
 * constants up with valueOf on the identifier, so the pushed text must match the identifier rather
 * than the stored name.
 */
package linktop.bw.controller;

public enum PushCb {
	// 位置消息
	wifi_loc("wifi_loc", 0), 
	normal_loc("normal_loc", 1), 
	urgent_loc("urgent_loc", 2), 
	auto_loc("auto_loc", 3), 
	// 录音相关
	record_loc("record_loc", 4), 
	record("record", 5), 
	sos_record("sos_record", 6), 
	// 设备绑定相关
	bind("bind", 7),
	hello_record("hello_record", 8),
	cmd_report("cmd_report", 9),
	
	voice("voice", 10),
	sos_loc("sos_loc", 11),
	
	// 安全区
	arrive("arrive", 12),
	low_bat("low_bat", 13), 
	unk_zone_stay("unk_zone_stay", 14), 
	unk_zone_move("unk_zone_move", 15), 
	leave("leave", 16), 
	attend_loc("attend_loc", 17), 
	hello_loc("hello_loc", 18), 
	// 更换SIM找回
	new_sim_loc("new_sim_loc", 19), 
	// 充电
	charging("charging", 20),
	// 解绑
	unbind("unbind", 21), 
	destroy_loc("destroy_loc", 22), 
	bi_bin("bi_bin", 23),
	// 余额
	pay_balance("pay_balance", 24),
	// 订单
	pay_order("pay_order", 25), 
	// 睡眠模式
	sleep_mode("sleep_mode", 26);

	private PushCb(String name, int value) {
		this.name = name;
		this.value = value;
	}

	private String name;
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
