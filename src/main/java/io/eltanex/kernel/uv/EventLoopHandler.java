package io.eltanex.kernel.uv;

/**
 * addHandler returns an ID that the caller keeps for removeHandler and hasHandler. Implementations
 * may throw when removing an unknown ID.
 */
public interface EventLoopHandler {
    /* EventLoopHandler - 事件处理器
     * EventLoopHandler 是事件循环中的事件处理者，由事件循环统一管理
     * 任何向事件循环报告事件的对象都需要实现这个类
     * 当然，便捷起见，我们把所有的分phase类也作为一类Handler实现
     * 当Handler的事件未完成的时候添加handler，事件完成（或不用处理）的时候移除handler
     * 通过这种方式，我们高效率的处理事件循环。
     * */

    /**
     * 添加一个 EventObject 到 EventLoop
     *
     * @param obj 事件对象
     */
    public int addHandler(Object obj);

    /**
     * Remove EventHandler From EventLoop
     *
     * @param index Handler ID
     */
    public void removeHandler(int index);

    /* Parameter：int index：handler ID
     * Return：boolean Is_Exists. -> true表示Handler存在
     */
    public boolean hasHandler(int index);
}
