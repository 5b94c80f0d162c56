package password

/**
 * 校验服务端对关闭青少年模式的应答
 */
object PasswordVerifier {

    /**
     * @param verifyFlag 服务端返回的校验结果，1 表示密码正确
     * @return 密码正确时为true
     */
    fun verify(verifyFlag: Int): Boolean = verifyFlag == 1
}
