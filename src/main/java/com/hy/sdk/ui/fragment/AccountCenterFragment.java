/*
 * Shows the account center: the last-logged-in account on top, a drop-down list built from the
 * stored login records, and buttons to enter the game, switch, bind or delete the account.
 * onCreateView runs initViews before initAccountList; initViews creates the adapter over the
 * shared accountList, which initAccountList then clears, refills and signals. Tapping a list row
 * stores it in SelectedAccount. Enter Game then quick-logs in with that row's account and password
 * when it differs from the last login, and the result comes back through onSuccess or onError.
 * Switch, bind and delete only ask the parent LoginDialog to change screens.
 */
package com.hy.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.data.model.AccountItem;
import com.hy.sdk.ui.adapter.AccountListAdapter;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 账号中心界面
 * 负责显示和管理用户账号信息
 */
public class AccountCenterFragment extends BaseLoginFragment implements LoginManager.LoginCallback{
    // 视图组件
    private TextView tvCurrentAccount;      // 当前选中的账号名称显示
    private ImageView ivAccountIcon;        // 当前账号图标
    private ListView accountListView;       // 账号列表容器
    private View dropdownButton;            // 下拉按钮

    // 数据和状态
    private List<AccountItem> accountList = new ArrayList<>();  // 账号数据列表
    private AccountListAdapter accountAdapter;                  // 账号列表适配器
    private boolean isDropdownVisible = false;                  // 账号列表下拉状态标记
    /**
     * Null until the user taps a list row; handleEnterGame treats null the same as keeping the
     * last login.
     */
    private AccountItem SelectedAccount;                        // 当前选中账号

    /**
     * 创建Fragment视图
     * @param inflater 布局加载器
     * @param container 父容器
     * @param savedInstanceState 保存的状态
     * @return 创建的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_account_center"), container, false);
        initViews(view);
        // Runs after initViews so the adapter created there exists and can be notified; if
        // initViews returned early, the list is still filled but no adapter shows it.
        initAccountList();
        return view;
    }

    /**
     * 初始化视图组件和事件监听
     */
    private void initViews(View view) {
        // 初始化UI组件
        tvCurrentAccount = view.findViewById(ResourceUtils.getId("tv_current_account"));
        ivAccountIcon = view.findViewById(ResourceUtils.getId("iv_account_icon"));
        accountListView = view.findViewById(ResourceUtils.getId("account_list"));
        dropdownButton = view.findViewById(ResourceUtils.getId("btn_dropdown_menu"));
        
        // 设置当前选中的账号（取上一次登录的账号），无登录信息时不再继续初始化
        AccountItem currentAccountItem = toAccountItem(LoginManager.getInstance().getLastLoginInfo());
        // With no last login, the adapter and every click listener stay unset, so the buttons do
        // nothing beyond what the layout gives them.
        if (currentAccountItem == null) {
            return;
        }
        updateCurrentAccountDisplay(currentAccountItem);
        
        // 初始化账号列表适配器
        accountAdapter = new AccountListAdapter(getContext(), accountList);
        accountListView.setAdapter(accountAdapter);
        
        // 设置下拉按钮点击事件
        dropdownButton.setOnClickListener(v -> toggleDropdown());
        
        // 设置账号列表项点击事件
        accountListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The row is looked up by position in accountList, the same list given to the adapter.
            AccountItem selectedAccount = accountList.get(position);
            updateCurrentAccountDisplay(selectedAccount);
            // Rows can only be tapped while the list is open, so this toggle closes it after each
            // pick.
            toggleDropdown();
            SelectedAccount = selectedAccount;
        });
        
        // 设置进入游戏按钮点击事件
        View enterGameBtn = view.findViewById(ResourceUtils.getId("btn_enter_game"));
        enterGameBtn.setOnClickListener(v -> handleEnterGame());
        
        // 设置切换账号按钮点击事件
        View switchAccountBtn = view.findViewById(ResourceUtils.getId("btn_switch_account"));
        switchAccountBtn.setOnClickListener(v -> handleSwitchAccount());
        
        // 设置绑定账号按钮点击事件
        View bindAccountBtn = view.findViewById(ResourceUtils.getId("btn_bind_account"));
        bindAccountBtn.setOnClickListener(v -> handleBindAccount());
        // INVISIBLE hides the button but keeps its space, so the layout does not shift when
        // binding is off.
        if (LoginManager.getInstance().canBind()) {
            bindAccountBtn.setVisibility(View.VISIBLE);
        } else {
            bindAccountBtn.setVisibility(View.INVISIBLE);
        }

        // 设置退出登录按钮点击事件
        View logoutBtn = view.findViewById(ResourceUtils.getId("btn_logout"));
        logoutBtn.setOnClickListener(v -> handleLogout());
        // Whether the delete entry shows is decided by LoginManager alone, not by anything on this
        // screen.
        if (LoginManager.getInstance().isDeleteBtnVisible()) {
            logoutBtn.setVisibility(View.VISIBLE);
        } else {
            logoutBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 切换下拉账号列表的显示/隐藏状态
     * 并执行相应的动画效果
     */
    private void toggleDropdown() {
        // Each call flips the state: the list shows and the button turns to 180 degrees over 200
        // ms; the next call hides the list with GONE, freeing its space, and turns the button back
        // to 0.
        isDropdownVisible = !isDropdownVisible;  // 切换下拉状态
        accountListView.setVisibility(isDropdownVisible ? View.VISIBLE : View.GONE);
        dropdownButton.animate()  // 为下拉按钮添加旋转动画
                .rotation(isDropdownVisible ? 180f : 0f)
                .setDuration(200)  // 设置动画持续时间（毫秒）
                .start();
    }

    /**
     * 更新当前选中账号的显示
     * @param account 要显示的账号项
     */
    private void updateCurrentAccountDisplay(AccountItem account) {
        // A null account leaves the current name and icon as they were.
        if (account != null) {
            tvCurrentAccount.setText(account.getAccountName());  // 更新账号名称
            ivAccountIcon.setImageResource(account.getIconResource());  // 更新账号图标
        }
    }

    /**
     * 处理进入游戏按钮点击
     * 选中了其他账号时执行快速登录，否则直接关闭登录弹窗
     */
    private void handleEnterGame() {
        // Quick login runs only when a row was picked and its account differs from the last
        // login's; e.g. last login "a" and picked "b" logs in as b, while picking "a" or nothing
        // just closes the dialog.
        if (SelectedAccount != null && !Objects.equals(SelectedAccount.getAccount(), LoginManager.getInstance().getLastLoginInfo().getD().getAccount())) {
            if (loginCallback != null) {
                loginCallback.onLoginStart(HYLoginType.QuickLogin); // 通知登录开始
            }
            // 检查当前选中的账号是否与上一次登录的账号相同
            if (Objects.equals(SelectedAccount.getAccount(), LoginManager.getInstance().getLastLoginInfo().getD().getAccount())) {
                dismissDialog();
                return;
            }
            //执行切换账号
            showLoading(true);
            // Passing this as the callback routes the result to onSuccess or onError below, and
            // both hide the loading shown just before.
            LoginManager.getInstance().QuickLogin(SelectedAccount.getAccount(), SelectedAccount.getPassword(), this);
        } else {
            dismissDialog();
        }
    }

    @Override
    public void onSuccess(Object data) {
        showLoading(false);
        dismissDialog();
    }

    @Override
    public void onError(String error) {
        showLoading(false);
        // error is compared with equals, so it must be non-null: "1" opens the account-deleted
        // dialog, "2" shows a localized deleted-account message, and any other text is shown as
        // given.
        if (error.equals("1")) {
            showAccountDeletedMessageDialog();
        } else if (error.equals("2")) {
            showToast(getString(ResourceUtils.getStringId("error_use_login_deleted_account")));
        } else {
            showToast(error);
        }
    }
    /**
     * 处理退出登录按钮点击
     * 跳转到删除账号的网页
     */
    private void handleLogout() {
        // Opens the delete-account URL from LoginManager in the parent's web view; outside a
        // LoginDialog the tap does nothing.
        if (getParentFragment() instanceof LoginDialog) {
            // 跳转到删除账号的网页
            ((LoginDialog) getParentFragment()).navigateToWebview(LoginManager.getInstance().getDeleteAccountUrl());
        }
    }

    /**
     * 处理切换账号按钮点击
     * 跳转到切换账号界面
     */
    private void handleSwitchAccount() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateToSwitchAccount();
        }
    }

    /**
     * 处理绑定账号按钮点击
     * 跳转到绑定账号界面
     */
    private void handleBindAccount() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateToBindAccount();
        }
    }

    /**
     * 初始化账号列表
     * 从所有登录记录中加载数据，无记录时使用上一次登录信息
     */
    private void initAccountList() {
        // Clearing first keeps repeated calls from duplicating rows.
        accountList.clear();

        // 从LoginManager获取所有登录记录
        List<HYLoginResult> loginResults = LoginManager.getInstance().getAllLoginInfo();
        // 检查是否有登录记录
        if (loginResults == null || loginResults.isEmpty()) {
            // With no stored records, the list falls back to a single row built from the last
            // login.
            accountList.add(toAccountItem(LoginManager.getInstance().getLastLoginInfo()));
        } else {
            // 转换登录记录为AccountItem并添加到列表
            accountList.addAll(
                    loginResults.stream()
                            .map(this::toAccountItem)
                            .collect(Collectors.toList())
            );
        }

        // 无登录信息时适配器未创建
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();  // 通知适配器数据已更新
        }
    }

    /**
     * 将登录信息转换为账号项
     * @param info 登录信息
     * @return 账号项，登录信息为空时返回null
     */
    private AccountItem toAccountItem(HYLoginResult info) {
        if (info == null) {
            return null;  // 如果信息为空，返回null
        }

        // 从登录信息中提取账号信息
        String account = info.getD().getAccount();
        String name = info.getD().getAccountName();
        String password = info.getD().getPassword();
        HYLoginType loginType = getLoginTypeFromAccountType(info.getD().getAccountType());
        // The constructor takes account, login type, display name and password, in that order.
        return new AccountItem(account, loginType, name, password);
    }

    /**
     * 根据账号类型转换为登录类型
     * @param accountType 账号类型
     * @return 对应的登录类型
     */
    private HYLoginType getLoginTypeFromAccountType(int accountType) {
        // Stored type codes map 1 to EMAIL, 2 to FACEBOOK and 3 to GOOGLE; 4 and any other value,
        // such as 0, fall through to GUEST.
        switch (accountType) {
            case 1:
                return HYLoginType.EMAIL;
            case 2:
                return HYLoginType.FACEBOOK;
            case 3:
                return HYLoginType.GOOGLE;
            case 4:
            default:
                return HYLoginType.GUEST;  // 默认游客登录
        }
    }
}
