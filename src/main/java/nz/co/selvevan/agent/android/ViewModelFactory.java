/*
 * Caches one factory per Application and builds any view model by reflection, so adding a model
 * needs no change here.
 */
package nz.co.selvevan.agent.android;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;

/**
 * Builds every view model through its (Application, AgentRepository) constructor, all sharing one
 * repository. getInstance must run on the main thread, because creating the repository sets
 * LiveData values.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Shared across all callers; replaced whenever a different Application asks.
     */
    private static ViewModelFactory instance;

    private final Application application;
    private final AgentRepository repository;

    public static ViewModelFactory getInstance(Application application) {
        // A new application (as in each Robolectric test) gets a new factory, so view models never
        // hold an application that is gone.
        if (instance == null || instance.application != application) {
            // Creating the factory creates the repository, so every model from one factory shares
            // the same repository.
            instance = new ViewModelFactory(application, ServiceFactory.createRepository(application));
        }

        return instance;
    }

    private ViewModelFactory(Application application, AgentRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // The model must declare a public constructor taking exactly (Application,
            // AgentRepository), since getConstructor finds only public ones. A missing
            // constructor, an abstract class or a constructor that throws all end in the
            // RuntimeException below.
            return modelClass.getConstructor(Application.class, AgentRepository.class)
                    .newInstance(application, repository);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
