package utils.nets;

/*
 * 服务器命令
 * **/

public class ServerCmd {
}
