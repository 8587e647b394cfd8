/*
 * Lets a host be told which BackHandledFragment is currently selected.
 */
package elmevan.backhandle;

//BackHandledInterface，只定义一个方法用来设置当前选中的Fragment
public interface BackHandledInterface {

	
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);

}
