/*
 * Declares the Dagger component tree that Hilt builds for the app, with SingletonC as its root.
 * Children are attached through the builder modules: SingletonC installs those for
 * ActivityRetainedC and ServiceC, ActivityRetainedC installs those for ActivityC and ViewModelC,
 * ActivityC installs those for FragmentC and ViewC, and FragmentC installs the one for
 * ViewWithFragmentC. Each builder module binds a nested Builder to Hilt's generic builder
 * interface, so Hilt's component managers can request that interface through the entry points the
 * parent implements. The _GeneratedInjector interfaces that a component implements add the methods
 * that inject the activities, fragments and services at that level.
 */
package com.alverel.ipxdroid;

import com.alverel.ipxdroid.di.AppModule;
import com.alverel.ipxdroid.di.NetworkModule;
import com.alverel.ipxdroid.service.MyFirebaseMessagingService_GeneratedInjector;
import com.alverel.ipxdroid.service.PortSipService_GeneratedInjector;
import com.alverel.ipxdroid.ui.about.AboutActivity_GeneratedInjector;
import com.alverel.ipxdroid.ui.call.InCallFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.call.InCallViewModel_HiltModules;
import com.alverel.ipxdroid.ui.console.ConsoleFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.console.ConsoleViewModel_HiltModules;
import com.alverel.ipxdroid.ui.contact.ContactFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.contact.ContactViewModel_HiltModules;
import com.alverel.ipxdroid.ui.dialpad.DialpadFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.extension.ExtensionFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.extension.ExtensionViewModel_HiltModules;
import com.alverel.ipxdroid.ui.history.HistoryFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.history.HistoryViewModel_HiltModules;
import com.alverel.ipxdroid.ui.login.AccountActivity_GeneratedInjector;
import com.alverel.ipxdroid.ui.main.MainActivity_GeneratedInjector;
import com.alverel.ipxdroid.ui.main.MainViewModel_HiltModules;
import com.alverel.ipxdroid.ui.message.MessageFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.settings.ServerSettingsFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.settings.SettingsFragment_GeneratedInjector;
import com.alverel.ipxdroid.ui.verify.LoginActivity_GeneratedInjector;
import com.alverel.ipxdroid.ui.webview.WebViewActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Serves only as a holder for nested types, and all of its behavior comes from annotations that
 * Dagger reads at build time.
 */
public final class App_HiltComponents {

    /**
     * Private, so the holder is never instantiated.
     */
    private App_HiltComponents() {
    }

    /**
     * Leaf of the tree under FragmentC, with no modules or injectors of its own; views created
     * with a fragment get this component, which inherits the fragment's bindings as a Dagger
     * subcomponent.
     */
    @Subcomponent
    public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    /**
     * Injects nine fragments, and its module makes ViewWithFragmentC a child; ViewComponentManager
     * reaches that child's builder through the ViewWithFragmentComponentBuilderEntryPoint. The
     * FragmentEntryPoint supplies the view model factory those fragments use.
     */
    @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
    public static abstract class FragmentC implements InCallFragment_GeneratedInjector, ConsoleFragment_GeneratedInjector, ContactFragment_GeneratedInjector, DialpadFragment_GeneratedInjector, ExtensionFragment_GeneratedInjector, HistoryFragment_GeneratedInjector, MessageFragment_GeneratedInjector, ServerSettingsFragment_GeneratedInjector, SettingsFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {

        /**
         * Created by ActivityC through FragmentCBuilderModule, so each fragment's component is a
         * child of its activity's component.
         */
        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }

    /**
     * Child of ActivityC through ViewCBuilderModule; it serves views attached directly to an
     * activity and has no modules or injectors.
     */
    @Subcomponent
    public static abstract class ViewC implements ViewComponent, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Carries the BindsModule half of six view models plus the Hilt factory module, while the
     * matching KeyModule halves sit on ActivityRetainedC, so a new view model needs an entry in
     * both lists. Its parent is ActivityRetainedC, not ActivityC, so its bindings cannot reach
     * activity-level bindings.
     */
    @Subcomponent(modules = {ConsoleViewModel_HiltModules.BindsModule.class, ContactViewModel_HiltModules.BindsModule.class, ExtensionViewModel_HiltModules.BindsModule.class, HiltWrapper_HiltViewModelFactory_ViewModelModule.class, HistoryViewModel_HiltModules.BindsModule.class, InCallViewModel_HiltModules.BindsModule.class, MainViewModel_HiltModules.BindsModule.class})
    public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {

        // ViewModelCBuilderModule binds this builder to the generic ViewModelComponentBuilder
        // type.
        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    /**
     * Injects five activities and is the parent of both FragmentC and ViewC through its two
     * builder modules; fragments and views fetch those builders from it through the two
     * component-manager entry points.
     */
    @Subcomponent(modules = {FragmentCBuilderModule.class, ViewCBuilderModule.class, HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class})
    public static abstract class ActivityC implements AboutActivity_GeneratedInjector, AccountActivity_GeneratedInjector, MainActivity_GeneratedInjector, LoginActivity_GeneratedInjector, WebViewActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {

        // Reached from ActivityRetainedC through the ActivityComponentBuilderEntryPoint that
        // ActivityComponentManager uses.
        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    @ActivityRetainedScoped
    @Subcomponent(modules = {ActivityCBuilderModule.class, ViewModelCBuilderModule.class, ConsoleViewModel_HiltModules.KeyModule.class, ContactViewModel_HiltModules.KeyModule.class, ExtensionViewModel_HiltModules.KeyModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_SavedStateHandleModule.class, HistoryViewModel_HiltModules.KeyModule.class, InCallViewModel_HiltModules.KeyModule.class, MainViewModel_HiltModules.KeyModule.class})
    public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    /**
     * Child of SingletonC with no modules; it only injects the two services, which see app-wide
     * bindings but none from the activity branch.
     */
    @Subcomponent
    public static abstract class ServiceC implements MyFirebaseMessagingService_GeneratedInjector, PortSipService_GeneratedInjector, ServiceComponent, GeneratedComponent {

        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }

    @Component(modules = {AppModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class, ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, NetworkModule.class})
    @Singleton
    public static abstract class SingletonC implements App_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
    }

    /**
     * The subcomponents attribute makes ViewWithFragmentC a child of whichever component installs
     * this module, which here is FragmentC.
     */
    @dagger.Module(subcomponents = {ViewWithFragmentC.class})
    interface ViewWithFragmentCBuilderModule {
        // Aliases the specific builder to Hilt's generic one without creating a new object;
        // without it, the generic type would be unbound.
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    /**
     * Installed on ActivityC, which makes FragmentC its child.
     */
    @dagger.Module(subcomponents = {FragmentC.class})
    interface FragmentCBuilderModule {
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    /**
     * Installed on ActivityC, which makes ViewC its child.
     */
    @dagger.Module(subcomponents = {ViewC.class})
    interface ViewCBuilderModule {
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    /**
     * Installed on ActivityRetainedC, which makes ViewModelC its child.
     */
    @dagger.Module(subcomponents = {ViewModelC.class})
    interface ViewModelCBuilderModule {
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    /**
     * Installed on ActivityRetainedC, which makes ActivityC its child.
     */
    @dagger.Module(subcomponents = {ActivityC.class})
    interface ActivityCBuilderModule {
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    /**
     * Installed on SingletonC, which makes ActivityRetainedC its child.
     */
    @dagger.Module(subcomponents = {ActivityRetainedC.class})
    interface ActivityRetainedCBuilderModule {
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    /**
     * Installed on SingletonC, which makes ServiceC its child.
     */
    @dagger.Module(subcomponents = {ServiceC.class})
    interface ServiceCBuilderModule {
        // Aliases the service component's builder in the same way as the other builder modules do
        // for theirs.
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }
}
