package jp.valnerio.enumurate

/**
 *  WorkManagerの実行状態
 */
enum class WorkManagerStatus (val status:String) {
    /**
     * 実行中
     */
    RUNNING("running"),

    /**
     * 停止中
     */
    STOP("stop")
}
